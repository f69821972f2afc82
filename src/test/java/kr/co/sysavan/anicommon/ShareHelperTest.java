/*
 * Checks ShareHelper on a Robolectric device with one sharing app registered for PNG sends. It
 * covers which share targets are available, the intent that shares a capture, and the native
 * callback after each share. The file is shared through a content URI under the app's own provider
 * authority, and the test reads it back through the resolver.
 */
package kr.co.sysavan.anicommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import kr.co.sysavan.Idle;
import stubs.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    @Test
    public void theGameSharesACaptureWithTheAppItNames() throws Exception {
        NativeCalls.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.setActivity(activity);
        // Runnable::run runs the queued native callback immediately, so the callback can be
        // asserted right after each share.
        ShareHelper.setQueueMessage(Runnable::run);
        // the device has Twitter, which takes shared images
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/png");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.twitter.android", "Composer"));
        // Registering the component together with a SEND filter for image/png is what makes that
        // target count as present; the other target has no matching app.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.twitter.android", "Composer"), send);
        File capture = new File(activity.getFilesDir(), "aniphoto_1.jpg");
        // Two known bytes let the test prove that the shared URI serves this exact file.
        Files.write(capture.toPath(), new byte[] {7, 8});

        // The registered target and select report true, while the target with no matching app
        // reports false.
        assertTrue(ShareHelper.checkShareTarget(ShareHelper.SHARE_TARGET_TWITTER));
        assertFalse(ShareHelper.checkShareTarget(ShareHelper.SHARE_TARGET_FACEBOOK));
        assertTrue(ShareHelper.checkShareTarget(ShareHelper.SHARE_TARGET_SELECT));

        ShareHelper.shareImage(ShareHelper.SHARE_TARGET_TWITTER, capture.getPath(), "my card");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("my card", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(new byte[] {7, 8}, in.readAllBytes());
        }
        assertEquals(List.of(ShareHelper.SHARE_TARGET_TWITTER), Idle.nativeCall("nativeOnShareImageResult", 1).args);

        // "select" lets the user pick the app
        ShareHelper.shareImage(ShareHelper.SHARE_TARGET_SELECT, capture.getPath(), "my card");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picked = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(stream, picked.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(List.of(ShareHelper.SHARE_TARGET_SELECT), Idle.nativeCall("nativeOnShareImageResult", 2).args);
    }
}
