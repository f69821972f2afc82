/*
 * Drives SSGamePermission and PermissionGameActivity under Robolectric and checks what the native
 * side is told after each request. Each request ends in one nativeRequestPermissionResult call. As
 * asserted, its arguments are the request id, whether the permission was granted, and a flag. That
 * flag is true only in the denied camera case, where the shadow package manager is set to show a
 * rationale. Requests are served one at a time, so a second request waits until the first prompt
 * is answered. The second test follows a denial without rationale through a dialog to the app's
 * settings page and back, and checkPermission completes only after the activity resumes.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class SSGamePermissionTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    @Test
    public void theGameHearsTheUsersAnswer() throws Exception {
        NativeCalls.clear();
        PermissionGameActivity activity = Robolectric.buildActivity(PermissionGameActivity.class).setup().get();
        // Set before any request, so the camera denial below reports true as its third value; the
        // second test sets it to false to reach the settings dialog instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        // a second request before the first is answered waits its turn
        SSGamePermission.requestPermission(7, 1, null, false);
        // Issued while the camera prompt is still open, so at first only the camera is asked for,
        // and a single result is counted until this request gets its own prompt and answer.
        SSGamePermission.requestPermission(8, 0, NOTIFICATIONS, false);
        Idle.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(List.of(CAMERA), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Kept so the wait below can tell when a new prompt has replaced this one.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        PermissionPrompt.answer(activity, false);
        assertEquals(List.of(7, false, true), Idle.nativeCall("nativeRequestPermissionResult", 1).args);

        Idle.until(() -> shadowOf(activity).getLastRequestedPermission() != first);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(NOTIFICATIONS), List.of(second.requestedPermissions));
        assertEquals(1, Idle.count("nativeRequestPermissionResult"));
        PermissionPrompt.answer(activity, true);
        assertEquals(List.of(8, true, false), Idle.nativeCall("nativeRequestPermissionResult", 2).args);

        // granted already, or only checked: no prompt
        SSGamePermission.requestPermission(9, 0, NOTIFICATIONS, true);
        assertEquals(List.of(9, true, false), Idle.nativeCall("nativeRequestPermissionResult", 3).args);
        SSGamePermission.requestPermission(10, 0, "android.permission.RECORD_AUDIO", true);
        assertEquals(List.of(10, false, false), Idle.nativeCall("nativeRequestPermissionResult", 4).args);
        // storage (type 3) that the app does not declare counts as granted on Android 10 and later
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
                new String[] {CAMERA};
        SSGamePermission.requestPermission(11, 3, null, false);
        assertEquals(List.of(11, true, false), Idle.nativeCall("nativeRequestPermissionResult", 5).args);
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void checkPermissionSendsTheUserToSettingsAndWaitsForTheReturn() throws Exception {
        // The controller is kept so the activity can be taken through stop and restart, as when
        // the user leaves for Settings and returns.
        ActivityController<PermissionGameActivity> controller = Robolectric.buildActivity(PermissionGameActivity.class).setup();
        PermissionGameActivity activity = controller.get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);

        activity.onCheckPermissionMessage();
        Idle.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        PermissionPrompt.answer(activity, false); // "don't ask again": no rationale
        Idle.until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Opening Settings does not finish the check; it stays open while the user is away.
        assertFalse(activity.checkPermission.isCompleted());

        // the user allows it in Settings and comes back
        controller.pause().stop();
        // Granted while the activity is stopped, and still not completed: the outcome is only
        // picked up once the activity is restarted and resumed.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertFalse(activity.checkPermission.isCompleted());
        controller.restart().start().resume();
        Idle.until(() -> activity.checkPermission.isCompleted());

        // granted now: nothing to ask
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onCheckPermissionMessage();
        Idle.until(() -> activity.checkPermission.isCompleted());
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
