package pid;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kr.co.sysavan.pinkfongid.PinkfongIDActivityResultLauncher;

/** The profile screen's result: its state may have changed there (a sign-out), so it is read again, then the launcher's action runs and the result goes to whoever waits (myInfo). */
public final class ProfileResultCallback implements ActivityResultCallback<ActivityResult> {
    private final PinkfongIDActivityResultLauncher.ShowProfile launcher;

    public ProfileResultCallback(PinkfongIDActivityResultLauncher.ShowProfile launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // State is reloaded first, so the action and loginFinished both see any change made on the
        // profile screen.
        AuthManager.reload();
        launcher.action.invoke();
        // Waiting callers get the result last, after the reload and the action.
        AuthManager.loginFinished(result);
    }
}
