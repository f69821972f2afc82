package kr.co.sysavan.cocos2dx.common;

import pid.AuthManager;

/** What the game is told about the Pinkfong ID sign-in: whether it holds a valid sign-in, and its access token. */
public final class AuthState {
    public static String accessToken = "";

    private AuthState() {
    }

    /**
     * Also refreshes accessToken, setting it to "" when there is no state or no token. Read
     * accessToken only after calling this.
     */
    public static boolean isAuthorized() {
        if (AuthManager.currentState == null) {
            AuthManager.reload();
        }
        net.openid.appauth.AuthState state = AuthManager.currentState;
        String token = state != null ? state.getAccessToken() : null;
        accessToken = token != null ? token : "";
        return state != null && state.isAuthorized();
    }
}
