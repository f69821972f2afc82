/*
 * Drives the sample permission screens under Robolectric. Each subclass keeps the sample's own
 * onResult handling and also records every ResultCode in order, so tests can assert the exact
 * sequence. The dialog test lays out the Korean-locale list, presses the close button that leads
 * to the system request, grants it and expects SUCCESS_REQUIRED. The other test denies the
 * request, declines the settings dialog (FAIL), then rechecks. It follows the positive button to
 * the app's Settings page, grants the camera there and expects SUCCESS_REQUIRED on return.
 */
package kr.co.sysavan.sspermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.sysavan.Idle;
import kr.co.sysavan.PermissionPrompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    public static class ScreenWithDialog extends SamplePermissionActivityWithDialog {
        final List<ResultCode> results = new ArrayList<>();

        @Override
        public void onResult(ResultCode resultCode) {
            super.onResult(resultCode);
            results.add(resultCode);
        }
    }

    public static class Screen extends SamplePermissionActivity {
        final List<ResultCode> results = new ArrayList<>();

        @Override
        public void onResult(ResultCode resultCode) {
            super.onResult(resultCode);
            results.add(resultCode);
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void theDialogListsThePermissionsAndItsButtonAsksForTheRequiredOnes() throws Exception {
        ScreenWithDialog activity = Robolectric.buildActivity(ScreenWithDialog.class).setup().get();
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(IdRes.recyclerView);
        // A RecyclerView creates its child rows only on layout, so without this measure and layout
        // pass getChildAt(1) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // required: header and the camera; optional: header, storage and its note; then the extra section
        assertEquals(6, list.getAdapter().getItemCount());
        // Child 1 is the camera row that follows the required-section header; its thumbnail must
        // have a drawable bound.
        ImageView camera = list.getChildAt(1).findViewById(IdRes.itemThumbnail);
        assertNotNull(camera.getDrawable());

        dialog.findViewById(IdRes.closeButton).performClick();
        PermissionPrompt.answer(activity, true);
        Idle.until(() -> !activity.results.isEmpty());
        assertEquals(List.of(PermissionActivity.ResultCode.SUCCESS_REQUIRED), activity.results);
        assertFalse(dialog.isShowing());
        // The default of true makes this check meaningful: only a stored false passes, because a
        // missing key would read as true.
        assertFalse(activity.getSharedPreferences("SHOW_PERMISSION_DIALOG", 0).getBoolean("SHOW_PERMISSION_DIALOG", true));
    }

    @Test
    public void afterDontAskAgainTheSettingsDialogSendsTheUserToSettings() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen activity = controller.get();
        PermissionPrompt.answer(activity, false); // first round: denied
        Idle.until(() -> ShadowDialog.getLatestDialog() != null); // second round: "don't ask again" was chosen before
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Idle.until(() -> !activity.results.isEmpty());
        assertEquals(List.of(PermissionActivity.ResultCode.FAIL), activity.results);

        activity.recheckPermissions();
        // Compares by identity with the earlier settings dialog, since getLatestDialog keeps
        // returning that dialog until a new one appears.
        Idle.until(() -> ShadowDialog.getLatestDialog() != settings);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        // the user allows the camera in Settings and comes back
        controller.pause().stop();
        // Granting through the shadow application while the screen is stopped stands for the
        // change the user makes in Settings.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        controller.restart().start().resume();
        // The earlier FAIL stays at index 0; the check on return adds the second result.
        Idle.until(() -> activity.results.size() == 2);
        assertEquals(PermissionActivity.ResultCode.SUCCESS_REQUIRED, activity.results.get(1));
    }
}
