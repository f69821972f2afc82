/*
 * Plays the user's side of the runtime permission dialog under Robolectric. It takes the first
 * pending permission request among the intents started for result. On a yes it grants the
 * permissions to the application. It then delivers a result intent carrying the names and one
 * result code per name.
 */
package kr.co.sysavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The system's permission prompt: the user answers the activity's last request, as Android hands the answer back. */
public final class PermissionPrompt {
    public static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    public static void answer(Activity activity, boolean granted) {
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        // Intents started for result before the permission request are discarded. If none matches,
        // the next call returns null and the loop throws a NullPointerException.
        while (!REQUEST.equals(prompt.intent.getAction())) {
            prompt = shadowOf(activity).getNextStartedActivityForResult();
        }
        String[] permissions = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (granted) {
            // The grant happens before the result is delivered, so checks made inside the result
            // callback already see it.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer.
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private PermissionPrompt() {
    }
}
