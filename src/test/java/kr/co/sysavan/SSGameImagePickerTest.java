/*
 * Checks the image picker bridge under Robolectric: a pick request starts a gallery intent for a
 * cropped image, and the result handler moves the file the gallery wrote into the game's
 * destination and reports its path. A cancel reports an empty string and leaves the destination
 * alone, and a request code that is not the picker's is not handled.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class SSGameImagePickerTest {
    @Test
    public void thePickedImageLandsInTheGamesFile() throws Exception {
        NativeCalls.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SSGameImagePicker picker = SSGameImagePicker.INSTANCE;
        picker.setActivity(activity);
        picker.setQueueMessage(Runnable::run);
        picker.setTemporaryPath("picker");
        File dst = new File(activity.getFilesDir(), "avatar.jpg");

        // The second argument is the crop size, passed to the gallery as outputX, 128 here.
        picker.pickImageToFile(dst.getAbsolutePath(), 128);
        Idle.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(128, pick.intent.getIntExtra("outputX", 0));
        // the gallery writes the cropped image where it was asked to
        Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes bytes to the EXTRA_OUTPUT location, as the gallery would after cropping.
        Files.write(new File(output.getPath()).toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));

        // The handler claims its own request code, moves the output into dst, reports dst's path
        // and leaves no file at the output location.
        assertTrue(picker.onSSGameImagePickerActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent()));
        assertEquals(List.of(dst.getAbsolutePath()), Idle.nativeCall("onSSGameImagePickerResult", 1).args);
        assertEquals("jpeg", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(output.getPath()).exists());

        picker.pickImageToFile(dst.getAbsolutePath(), 128);
        Idle.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // A cancelled result with no data is still claimed, and answers an empty path.
        assertTrue(picker.onSSGameImagePickerActivityResult(request, Activity.RESULT_CANCELED, null));
        assertEquals(List.of(""), Idle.nativeCall("onSSGameImagePickerResult", 2).args);
        // a cancelled pick leaves the picture the game holds
        assertEquals("jpeg", new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8));
        // Any other request code returns false, telling the caller the result is not the picker's.
        assertFalse(picker.onSSGameImagePickerActivityResult(request + 1, Activity.RESULT_OK, null));
    }
}
