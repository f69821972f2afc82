/*
 * Runs one browser-based authorization request and turns its outcome into either a token exchange
 * or a canceled result. onCreate restores the request and an authStarted flag from saved state or
 * launch extras, and onSaveInstanceState writes them back. The first onResume opens the request in
 * the browser chosen by the auth service through AuthorizationManagementActivity. From Lollipop on
 * it launches through an activity-result launcher; below it, completion and cancel pending intents
 * relaunch this activity with an extrafailed extra. On that older path, later resumes and
 * onActivityResult pass the outcome to handleAuthResponse, which starts a code exchange or
 * finishes with an error.
 */
package kr.co.sysavan.pinkfongid;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.sscore.Logger;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.CodeVerifierUtil;
import net.openid.appauth.Preconditions;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.browser.BrowserDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

import pid.AuthManager;
import pid.TokenExchangeCallback;

public final class PIDManagementActivity extends AppCompatActivity {
    public static final int RESULT_NONE = 0;
    /**
     * Set in restoreAuthState; every later read throws an uninitialized-property exception if it
     * is still null.
     */
    public AuthorizationRequest authRequest;
    /**
     * Becomes true once the browser flow has been launched. It is saved and restored, so a
     * recreated activity waits for a result instead of launching the flow again.
     */
    public boolean authStarted;
    /**
     * Set when handleAuthResponse receives a successful intent with extras; from then on back
     * presses are ignored.
     */
    public boolean authHandled;
    /**
     * Chooses between the launcher path (true) and the pending-intent path with onNewIntent and
     * onActivityResult handling (false).
     */
    public final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Registered in the constructor, because registerForActivityResult must be called before the
     * activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> authLauncher;

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // From Lollipop on, new intents are left as they are. Below it, a relaunch from a
        // completion or cancel pending intent replaces getIntent, so the next onResume can read
        // its extrafailed extra.
        if (this.isLollipopOrLater) {
            return;
        }
        setIntent(intent);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        outState.putBoolean("authStarted", this.authStarted);
        AuthorizationRequest request = this.authRequest;
        if (request == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authRequest");
            throw null;
        }
        // The request is stored as JSON under authRequest, the same key restoreAuthState reads
        // back.
        outState.putString("authRequest", request.jsonSerializeString());
    }

    /**
     * Accepts either saved instance state or the launch extras. A null bundle logs and finishes. A
     * missing or unparsable authRequest string is caught as a failure result and also finishes.
     * authStarted defaults to false, so a fresh launch starts the flow on its first resume.
     */
    public final void restoreAuthState(Bundle savedState) {
        if (savedState == null) {
            AuthManager.logger.error("No stored state - unable to handle response", null);
            finish();
            return;
        }
        Object result;
        try {
            String json = savedState.getString("authRequest");
            // A missing authRequest key throws here, and the catch below turns that into the
            // failure branch.
            Intrinsics.checkNotNull(json);
            this.authRequest = AuthorizationRequest.jsonDeserialize(new JSONObject(json));
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        if (result instanceof kotlin.Result.Failure) {
            finish();
            return;
        }
        this.authStarted = savedState.getBoolean("authStarted", false);
    }

    /**
     * Reports RESULT_CANCELED with whatever intent it is given, finishes, then clears
     * AuthManager.requestStartTime.
     */
    public final void finishWithResult(Intent intent) {
        setResult(RESULT_CANCELED, intent);
        finish();
        AuthManager.requestStartTime = 0L;
    }

    /**
     * The outcomes are as follows. A response with an authorization code starts a token exchange,
     * handled by TokenExchangeCallback, and leaves the activity open. A failure without a code
     * finishes with that error and resets the flow. Neither a response nor a failure finishes with
     * STATE_MISMATCH. A false success flag, null data or missing extras finishes with
     * USER_CANCELED_AUTH_FLOW.
     */
    public final void handleAuthResponse(Intent data, boolean success) {
        AuthorizationException error;
        if (success && data != null && data.getExtras() != null) {
            this.authHandled = true;
            AuthorizationResponse response;
            // The response arrives as a JSON string extra. A malformed one throws
            // IllegalArgumentException instead of being treated as a cancel.
            if (!data.hasExtra("net.openid.appauth.AuthorizationResponse")) {
                response = null;
            } else {
                try {
                    String json = data.getStringExtra("net.openid.appauth.AuthorizationResponse");
                    response = AuthorizationResponse.jsonDeserialize(new JSONObject(json));
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Intent contains malformed auth response", e);
                }
            }
            // fromIntent returns null when the intent carries no error extra.
            AuthorizationException failure = AuthorizationException.fromIntent(data);
            if (response != null || failure != null) {
                AuthManager.updateState(response, failure);
            }
            // Only a response that carries a code goes on to the token exchange.
            if ((response != null ? response.authorizationCode : null) != null) {
                AuthManager manager = AuthManager.INSTANCE;
                AuthManager.updateState(response, failure);
                AuthManager.logger.debug("Exchanging authorization code", null);
                Map<String, String> additionalParameters = Collections.emptyMap();
                Preconditions.checkNotNull(additionalParameters, "additionalExchangeParameters cannot be null");
                String authorizationCode = response.authorizationCode;
                if (authorizationCode == null) {
                    throw new IllegalStateException("authorizationCode not available for exchange request");
                }
                AuthorizationRequest request = response.request;
                // The token request reuses the original request's configuration, client id,
                // redirect URI and PKCE code verifier, which must match the values the code was
                // issued for.
                TokenRequest.Builder builder = new TokenRequest.Builder(request.configuration, request.clientId);
                Preconditions.checkNotEmpty("authorization_code", "grantType cannot be null or empty");
                builder.setGrantType("authorization_code");
                Uri uri = request.redirectUri;
                if (uri != null) {
                    Preconditions.checkNotNull(uri.getScheme(), "redirectUri must have a scheme");
                }
                builder.setRedirectUri(uri);
                String codeVerifier = request.codeVerifier;
                if (codeVerifier != null) {
                    CodeVerifierUtil.checkCodeVerifier(codeVerifier);
                }
                builder.setCodeVerifier(codeVerifier);
                Preconditions.checkNotEmpty(authorizationCode, "authorization code must not be empty");
                builder.setAuthorizationCode(authorizationCode);
                builder.setAdditionalParameters(additionalParameters);
                String nonce = request.nonce;
                // An empty nonce is passed on as null.
                if (TextUtils.isEmpty(nonce)) {
                    nonce = null;
                }
                builder.setNonce(nonce);
                TokenRequest exchange = builder.build();
                TokenExchangeCallback callback = new TokenExchangeCallback(this);
                manager.getAuthService().performTokenRequest(exchange, callback);
                // Returns without setting a result or finishing here.
                return;
            }
            // No code and no error means the response holds nothing usable, so it is reported as
            // STATE_MISMATCH through finishWithResult.
            if (failure == null) {
                AuthManager.logger.warn("No authorization state retained - reauthorization required", null);
                error = AuthorizationException.fromTemplate(AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH, null);
            } else {
                AuthManager.logger.warn("Authorization flow failed: " + failure.getMessage(), null);
                // Unlike the other error paths, this one also calls AuthManager.resetFlow before
                // clearing requestStartTime.
                Intent resultIntent = AuthorizationException.fromTemplate(failure, null).toIntent();
                setResult(RESULT_CANCELED, resultIntent);
                finish();
                AuthManager.resetFlow();
                AuthManager.requestStartTime = 0L;
                return;
            }
        } else {
            AuthManager.logger.debug("Authorization flow canceled by user", null);
            error = AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW;
        }
        finishWithResult(AuthorizationException.fromTemplate(error, null).toIntent());
    }

    @Override
    public final void onResume() {
        boolean success;
        super.onResume();
        // Once the flow has started, a resume acts only below Lollipop and only when the intent
        // carries extrafailed, which happens after a pending-intent relaunch. The extra's value
        // becomes the success flag: true from the completion intent, false from the cancel intent.
        // Any other resume just waits.
        if (this.authStarted) {
            if (!this.isLollipopOrLater && getIntent().hasExtra("extrafailed")) {
                success = getIntent().getBooleanExtra("extrafailed", false);
            } else {
                return;
            }
            handleAuthResponse(getIntent(), success);
            return;
        }
        // The first resume builds and launches the browser intent for the request.
        AuthManager manager = AuthManager.INSTANCE;
        AuthorizationService authService = manager.getAuthService();
        Uri[] uris = new Uri[1];
        AuthorizationRequest request = this.authRequest;
        if (request == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authRequest");
            throw null;
        }
        uris[0] = request.toUri();
        CustomTabsIntent.Builder tabBuilder = authService.createCustomTabsIntentBuilder(uris);
        tabBuilder.setShowTitle(true);
        AuthorizationRequest request2 = this.authRequest;
        if (request2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authRequest");
            throw null;
        }
        CustomTabsIntent customTabsIntent = tabBuilder.build();
        AuthorizationService authService2 = manager.getAuthService();
        Uri authUri = request2.toUri();
        Intrinsics.checkNotNullExpressionValue(authUri, "request!!.toUri()");
        BrowserDescriptor browserInfo = authService2.getBrowserDescriptor();
        Boolean useCustomTab = browserInfo.useCustomTab;
        Intrinsics.checkNotNullExpressionValue(useCustomTab, "authService.browserDescriptor.useCustomTab");
        Intent intent;
        // The browser descriptor decides between the custom tab's intent and a plain VIEW intent.
        // Either way the intent is pinned to the descriptor's package and given the request URI.
        if (useCustomTab) {
            intent = customTabsIntent.intent;
            Intrinsics.checkNotNullExpressionValue(intent, "{\n            customTabsIntent.intent\n        }");
        } else {
            intent = new Intent("android.intent.action.VIEW");
        }
        intent.setPackage(browserInfo.packageName);
        intent.setData(authUri);
        Logger logger = AuthManager.logger;
        logger.debug("Using " + intent.getPackage() + " as browser for auth, custom tab = " + browserInfo.useCustomTab, null);
        logger.debug("Initiating authorization request to " + request2.configuration.authorizationEndpoint, null);
        if (this.isLollipopOrLater) {
            AuthorizationRequest request4 = this.authRequest;
            if (request4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authRequest");
                throw null;
            }
            // On this path, AuthorizationManagementActivity's outcome comes back through
            // authLauncher, not onResume or onActivityResult.
            Intent startIntent = AuthorizationManagementActivity.createStartIntent(this, request4, intent, null, null);
            this.authLauncher.launch(startIntent);
        } else {
            // Both pending intents relaunch this activity with CLEAR_TOP and SINGLE_TOP, so the
            // existing instance receives onNewIntent. extrafailed is true for completion and false
            // for cancellation.
            Intent completionIntent = new Intent(this, PIDManagementActivity.class);
            completionIntent.putExtra("extrafailed", true);
            completionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Intent cancelIntent = new Intent(this, PIDManagementActivity.class);
            cancelIntent.putExtra("extrafailed", false);
            cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AuthorizationRequest request5 = this.authRequest;
            if (request5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("authRequest");
                throw null;
            }
            // Distinct request codes keep the completion and cancel intents apart.
            startActivity(AuthorizationManagementActivity.createStartIntent(this, request5, intent,
                    PendingIntent.getActivity(this, 0, completionIntent, 0), PendingIntent.getActivity(this, 1, cancelIntent, 0)));
        }
        // Set after either launch, so later resumes never open the browser again.
        this.authStarted = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch has no saved state, so authRequest, and optionally authStarted, are read
        // from the launch extras instead.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        restoreAuthState(savedInstanceState);
    }

    public PIDManagementActivity() {
        // Launcher results are passed to a ScreenCallback built with code 5 and this activity.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new callbacks.ScreenCallback(5, this));
        Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResul\u2026CELED, it.data)\n        }");
        this.authLauncher = launcher;
    }

    @Override
    public final void onBackPressed() {
        // Once a response is being handled, back presses do nothing until the activity finishes.
        if (this.authHandled) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pre-Lollipop path with request code 100 is handled here. Any result code other
        // than RESULT_CANCELED counts as success.
        if (this.isLollipopOrLater || requestCode != 100) {
            return;
        }
        handleAuthResponse(data, resultCode != RESULT_CANCELED);
    }
}
