package kr.co.sysavan.pinkfongid;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.c_2;
import androidx.appcompat.app.a_2;
import androidx.emoji2.text.t;

import auth.AuthError;
import auth.AuthRequest;
import auth.AuthResponse;
import auth.CodeVerifiers;
import auth.FlowErrors;
import auth.StateErrors;
import auth.TokenExchange;

import browser.BrowserInfo;

import com.google.android.gms.internal.measurement.m3_2;

import contracts.ResultContract;

import core.Results;
import core.VoidValue;

import coroutines.CoroutineLauncher;

import exchange.TokenExchangeBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kr.co.sysavan.sscore.Logger;

import net.openid.appauth.AuthorizationManagementActivity;

import org.json.JSONException;
import org.json.JSONObject;

import pid.AuthManager;
import pid.d_2;

import tabs.TabIntentBuilder;

import util.Preconditions;

public final class PIDManagementActivity extends a_2 {
    public static final int RESULT_NONE = 0;
    public AuthRequest authRequest;
    public boolean authStarted;
    public boolean authHandled;
    public final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= 21;
    public final c_2 authLauncher;

    @Override
    public final void onNewIntent(Intent intent) {
        Preconditions.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        if (this.isLollipopOrLater) {
            return;
        }
        setIntent(intent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Preconditions.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        outState.putBoolean("authStarted", this.authStarted);
        AuthRequest request = this.authRequest;
        if (request == null) {
            Preconditions.throwUninitializedPropertyAccessException("authRequest");
            throw null;
        }
        outState.putString("authRequest", request.toJsonString());
    }

    public final void restoreAuthState(Bundle savedState) {
        if (savedState == null) {
            AuthManager.logger.error("No stored state - unable to handle response", null);
            finish();
            return;
        }
        Object result;
        try {
            String string = savedState.getString("authRequest");
            Preconditions.checkNotNull(string);
            Set set = AuthRequest.BUILT_IN_PARAMS;
            this.authRequest = AuthRequest.fromJson(new JSONObject(string));
            result = VoidValue.INSTANCE;
        } catch (Throwable th) {
            result = com.bumptech.glide.c_2.A(th);
        }
        if (Results.exceptionOf(result) != null) {
            finish();
            return;
        }
        this.authStarted = savedState.getBoolean("authStarted", false);
    }

    public final void finishWithResult(Intent intent) {
        setResult(0, intent);
        finish();
        AuthManager.requestStartTime = 0L;
    }

    public final void handleAuthResponse(Intent data, boolean success) {
        AuthError error;
        if (success && data != null && data.getExtras() != null) {
            this.authHandled = true;
            Set builtInParams = AuthResponse.BUILT_IN_PARAMS;
            AuthResponse response;
            if (!data.hasExtra("net.openid.appauth.AuthorizationResponse")) {
                response = null;
            } else {
                try {
                    String json = data.getStringExtra("net.openid.appauth.AuthorizationResponse");
                    response = AuthResponse.fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Intent contains malformed auth response", e);
                }
            }
            AuthError failure = AuthError.fromIntent(data);
            if (response != null || failure != null) {
                AuthManager manager = AuthManager.INSTANCE;
                AuthManager.updateState(response, failure);
            }
            if ((response != null ? response.authorizationCode : null) != null) {
                AuthManager manager = AuthManager.INSTANCE;
                AuthManager.updateState(response, failure);
                AuthManager.logger.debug("Exchanging authorization code", null);
                Map<String, String> mapEmptyMap = Collections.emptyMap();
                CoroutineLauncher.checkNotNull(mapEmptyMap, "additionalExchangeParameters cannot be null");
                String str = response.authorizationCode;
                if (str == null) {
                    throw new IllegalStateException("authorizationCode not available for exchange request");
                }
                AuthRequest request = response.request;
                TokenExchangeBuilder builder = new TokenExchangeBuilder(request.config, request.clientId);
                CoroutineLauncher.checkNotNullOrEmpty("grantType cannot be null or empty", "authorization_code");
                builder.grantType = "authorization_code";
                Uri uri = request.redirectUri;
                if (uri != null) {
                    CoroutineLauncher.checkNotNull(uri.getScheme(), "redirectUri must have a scheme");
                }
                builder.redirectUri = uri;
                String str2 = request.codeVerifier;
                if (str2 != null) {
                    CodeVerifiers.validate(str2);
                }
                builder.codeVerifier = str2;
                CoroutineLauncher.checkNotEmpty("authorization code must not be empty", str);
                builder.authorizationCode = str;
                builder.additionalParameters = Preconditions.checkAdditionalParams(mapEmptyMap, TokenExchange.BUILT_IN_PARAMS);
                String str3 = request.nonce;
                if (TextUtils.isEmpty(str3)) {
                    str3 = null;
                }
                builder.nonce = str3;
                TokenExchange exchange = builder.build();
                d_2 callback = new d_2(this);
                manager.getAuthService().i(exchange, callback);
                return;
            }
            if (failure == null) {
                AuthManager.logger.warn("No authorization state retained - reauthorization required", null);
                error = StateErrors.MISSING_STATE;
            } else {
                AuthManager.logger.warn("Authorization flow failed: " + failure.getMessage(), null);
                Intent resultIntent = AuthError.of(failure, null).toIntent();
                setResult(0, resultIntent);
                finish();
                AuthManager.resetFlow();
                AuthManager.requestStartTime = 0L;
                return;
            }
        } else {
            AuthManager.logger.debug("Authorization flow canceled by user", null);
            error = FlowErrors.USER_CANCELED;
        }
        finishWithResult(AuthError.of(error, null).toIntent());
    }

    @Override
    public final void onResume() {
        boolean booleanExtra;
        super.onResume();
        if (this.authStarted) {
            if (!this.isLollipopOrLater && getIntent().hasExtra("extrafailed")) {
                booleanExtra = getIntent().getBooleanExtra("extrafailed", false);
            } else {
                return;
            }
            handleAuthResponse(getIntent(), booleanExtra);
            return;
        }
        AuthManager manager = AuthManager.INSTANCE;
        t authService = manager.getAuthService();
        Uri[] uriArr = new Uri[1];
        AuthRequest request = this.authRequest;
        if (request == null) {
            Preconditions.throwUninitializedPropertyAccessException("authRequest");
            throw null;
        }
        uriArr[0] = request.toUri();
        TabIntentBuilder tabBuilder = authService.c(uriArr);
        tabBuilder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
        tabBuilder.applyDefaults();
        AuthRequest request2 = this.authRequest;
        if (request2 == null) {
            Preconditions.throwUninitializedPropertyAccessException("authRequest");
            throw null;
        }
        m3_2 customTabsIntent = tabBuilder.build();
        t authService2 = manager.getAuthService();
        Uri uriD = request2.toUri();
        Preconditions.checkNotNullExpressionValue(uriD, "request!!.toUri()");
        BrowserInfo browserInfo = (BrowserInfo) authService2.e;
        Boolean useCustomTab = browserInfo.useCustomTab;
        Preconditions.checkNotNullExpressionValue(useCustomTab, "authService.browserDescriptor.useCustomTab");
        Intent intent;
        if (useCustomTab) {
            intent = (Intent) customTabsIntent.B;
            Preconditions.checkNotNullExpressionValue(intent, "{\n            customTabsIntent.intent\n        }");
        } else {
            intent = new Intent("android.intent.action.VIEW");
        }
        intent.setPackage(browserInfo.packageName);
        intent.setData(uriD);
        Logger logger = AuthManager.logger;
        logger.debug("Using " + intent.getPackage() + " as browser for auth, custom tab = " + browserInfo.useCustomTab, null);
        logger.debug("Initiating authorization request to " + request2.config.authEndpoint, null);
        if (this.isLollipopOrLater) {
            AuthRequest request4 = this.authRequest;
            if (request4 == null) {
                Preconditions.throwUninitializedPropertyAccessException("authRequest");
                throw null;
            }
            Intent startIntent = AuthorizationManagementActivity.h(this, request4, intent, null, null);
            this.authLauncher.a(startIntent);
        } else {
            Intent intent2 = new Intent(this, PIDManagementActivity.class);
            intent2.putExtra("extrafailed", true);
            intent2.setFlags(603979776);
            Intent intent3 = new Intent(this, PIDManagementActivity.class);
            intent3.putExtra("extrafailed", false);
            intent3.setFlags(603979776);
            AuthRequest request5 = this.authRequest;
            if (request5 == null) {
                Preconditions.throwUninitializedPropertyAccessException("authRequest");
                throw null;
            }
            // Distinct request codes keep the completion and cancel intents apart.
            startActivity(AuthorizationManagementActivity.h(this, request5, intent,
                    PendingIntent.getActivity(this, 0, intent2, 0), PendingIntent.getActivity(this, 1, intent3, 0)));
        }
        this.authStarted = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        restoreAuthState(savedInstanceState);
    }

    public PIDManagementActivity() {
        c_2 launcher = registerForActivityResult(new ResultContract(), new callbacks.c_2(5, this));
        Preconditions.checkNotNullExpressionValue(launcher, "registerForActivityResul\u2026CELED, it.data)\n        }");
        this.authLauncher = launcher;
    }

    @Override
    public final void onBackPressed() {
        if (this.authHandled) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.isLollipopOrLater || requestCode != 100) {
            return;
        }
        handleAuthResponse(data, resultCode != 0);
    }
}
