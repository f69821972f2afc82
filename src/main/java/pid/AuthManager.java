package pid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.net.HttpURLConnection;
import java.net.URL;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import kr.co.sysavan.pinkfongid.PIDManagementActivity;
import kr.co.sysavan.sscore.GameContext;
import kr.co.sysavan.sscore.Logger;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Pinkfong ID sign-in state: the AppAuth service, the state of the flow under way and the one kept in AuthStateStore.
 * The sign-in server's endpoints and the client id are manifest meta-data.
 */
public final class AuthManager {
    /** Manifest meta-data: the sign-in server's authorization endpoint. */
    public static final String AUTH_URL_KEY = "kr.co.sysavan.pinkfongid.AUTH_URL";
    /** Manifest meta-data: the sign-in server's token endpoint. */
    public static final String TOKEN_URL_KEY = "kr.co.sysavan.pinkfongid.TOKEN_URL";
    /** Manifest meta-data: this app's client id at the sign-in server (the package name when unset). */
    public static final String CLIENT_ID_KEY = "kr.co.sysavan.pinkfongid.CLIENT_ID";
    public static final String PROFILE_URL_KEY = "kr.co.sysavan.pinkfongid.PROFILE_URL";
    public static final AuthManager INSTANCE = new AuthManager();
    public static final Logger logger = new Logger("PIDAuth");
    public static final CoroutineScope scope = CoroutineScopeKt.MainScope();
    public static long requestStartTime;
    public static AuthState currentState;
    private AuthorizationService authService;
    private static ActivityResultCallback<ActivityResult> loginListener;

    private AuthManager() {
    }

    public final synchronized AuthorizationService getAuthService() {
        if (authService == null) {
            // the endpoints are settings and may name a plain http server on this machine
            AppAuthConfiguration config = new AppAuthConfiguration.Builder()
                    .setConnectionBuilder(uri -> (HttpURLConnection) new URL(uri.toString()).openConnection())
                    .build();
            authService = new AuthorizationService(GameContext.getApplication(), config);
        }
        return authService;
    }

    /** The request PIDManagementActivity runs: code flow with PKCE; a sign-up asks the server for its sign-up page. */
    public static AuthorizationRequest createAuthRequest(boolean signUp) {
        Context context = GameContext.getApplication();
        Bundle meta = GameContext.metaData(context);
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(meta.getString(AUTH_URL_KEY, "https://id.studio.example/oauth2/authorize")),
                Uri.parse(meta.getString(TOKEN_URL_KEY, "https://id.studio.example/oauth2/token")));
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(config,
                meta.getString(CLIENT_ID_KEY, context.getPackageName()), ResponseTypeValues.CODE,
                Uri.parse(context.getPackageName() + ":/oauth2redirect"));
        if (signUp) {
            builder.setPrompt("create");
        }
        return builder.build();
    }

    /** The signed-in account's profile page (myInfo), a setting like the endpoints. */
    public static String profileUrl() {
        return GameContext.metaData(GameContext.getApplication()).getString(PROFILE_URL_KEY, "https://id.studio.example/profile");
    }

    /** The intent the login launcher starts. */
    public static Intent createLoginIntent(Context context, AuthorizationRequest request) {
        requestStartTime = System.currentTimeMillis();
        return new Intent(context, PIDManagementActivity.class).putExtra("authRequest", request.jsonSerializeString());
    }

    /** The next sign-in or profile result (the login or profile launcher's) goes to the listener. */
    public static synchronized void awaitLogin(ActivityResultCallback<ActivityResult> listener) {
        loginListener = listener;
    }

    public static void loginFinished(ActivityResult result) {
        ActivityResultCallback<ActivityResult> listener;
        synchronized (AuthManager.class) {
            listener = loginListener;
            loginListener = null;
        }
        if (listener != null) {
            listener.onActivityResult(result);
        } else {
            logger.warn("Sign-in result with no one waiting: " + result.getResultCode(), null);
        }
    }

    /** The browser's answer joins the flow's state (kept only when the token exchange ends it). */
    public static synchronized void updateState(AuthorizationResponse response, AuthorizationException error) {
        if (currentState == null) {
            currentState = new AuthState(response, error);
        } else {
            currentState.update(response, error);
        }
    }

    /** The token exchange ends the flow: its state is kept and shared when it gave tokens. */
    public static synchronized void updateState(TokenResponse response, AuthorizationException error) {
        if (currentState == null) {
            currentState = new AuthState();
        }
        currentState.update(response, error);
        if (response != null) {
            AuthStateStore.saveState(currentState, true);
        }
    }

    /** A failed flow leaves the state as it was kept. */
    public static synchronized void resetFlow() {
        reload();
    }

    public static synchronized void reload() {
        String json = AuthStateStore.loadValues().getAsString(AuthStateStore.KEY_STATE);
        AuthState state = null;
        if (json != null) {
            try {
                state = AuthState.jsonDeserialize(json);
            } catch (JSONException e) {
                logger.error("Stored auth state is unreadable", e);
            }
        }
        currentState = state;
    }
}
