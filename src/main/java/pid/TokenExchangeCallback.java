/*
 * Hands the exchange's outcome to AuthManager before anything else, so the kept state is updated
 * on success and on failure alike. It then closes the management activity by one of two paths, and
 * only whether a token response arrived decides which.
 */
package pid;

import android.app.Activity;

import kr.co.sysavan.pinkfongid.PIDManagementActivity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

/** The token exchange's answer: keeps the tokens and ends PIDManagementActivity with RESULT_OK, or cancelled with the error. */
public final class TokenExchangeCallback implements AuthorizationService.TokenResponseCallback {
    private final PIDManagementActivity activity;

    public TokenExchangeCallback(PIDManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException error) {
        // The branch below depends only on the response. A response that comes with an error still
        // takes the success path.
        AuthManager.updateState(response, error);
        if (response != null) {
            AuthManager.logger.debug("Token exchange done", null);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            AuthManager.requestStartTime = 0L;
        } else {
            AuthManager.logger.warn("Token exchange failed", error);
            AuthManager.resetFlow();
            // When neither a response nor an error came, error is null here and finishWithResult
            // receives null.
            activity.finishWithResult(error != null ? error.toIntent() : null);
        }
    }
}
