package callbacks;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kr.co.sysavan.moreapps.MoreAppsActivity;
import kr.co.sysavan.pinkfongid.PIDManagementActivity;
import kr.co.sysavan.pinkfongid.PinkfongIDActivityResultLauncher;

/**
 * Callbacks by case: 3 closes the more-apps screen; as activity-result callbacks, 5 hands the
 * browser's answer to PIDManagementActivity, 6 the sign-in result to Login's callback, 7 the product page's
 * result to MembershipActivityResultLauncher$MembershipPage, which reads nothing of it.
 */
public final class ScreenCallback implements Function0<Unit>, ActivityResultCallback<ActivityResult> {
    private final int variant;
    private final Object target;

    public ScreenCallback(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public Unit invoke() {
        // Only case 3 acts through invoke(). Every other number returns Unit and does nothing.
        if (variant == 3) {
            Activity activity = (Activity) target;
            activity.setResult(MoreAppsActivity.RESULT_NONE);
            activity.finish();
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (variant) {
            // Every result code except RESULT_CANCELED counts as an answer, whether it is
            // RESULT_OK or a custom code.
            case 5:
                ((PIDManagementActivity) target).handleAuthResponse(result.getData(), result.getResultCode() != Activity.RESULT_CANCELED);
                break;
            case 6:
                ((PinkfongIDActivityResultLauncher.Login) target).callback.onActivityResult(result);
                break;
            // Case 7 ignores the result. Without this branch it would fall through to the default
            // and throw.
            case 7:
                break;
            default:
                throw new IllegalArgumentException("callback " + variant);
        }
    }
}
