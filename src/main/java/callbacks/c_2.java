package callbacks;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kr.co.sysavan.pinkfongid.PIDManagementActivity;
import kr.co.sysavan.pinkfongid.PinkfongIDActivityResultLauncher$Login;

/** The activity-result callbacks: 5 hands the browser's answer to PIDManagementActivity, 6 the sign-in result to Login's callback. */
public final class c_2 implements ActivityResultCallback<ActivityResult> {
    private final int which;
    private final Object target;

    public c_2(int which, Object target) {
        this.which = which;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (which) {
            case 5:
                ((PIDManagementActivity) target).handleAuthResponse(result.getData(), result.getResultCode() != Activity.RESULT_CANCELED);
                break;
            case 6:
                ((PinkfongIDActivityResultLauncher$Login) target).callback.onActivityResult(result);
                break;
            default:
                throw new IllegalArgumentException("callback " + which);
        }
    }
}
