/*
 * Drives CameraProxy inside a Cocos2dxActivity under Robolectric with shadow cameras, following
 * each step by the state codes it reports through nativeNotifyOnCameraProxyState. The game
 * activity hands its surface placeholder to CameraProxy. While the camera runs, a
 * CameraPreviewView sits in that placeholder and the GL surface requests a translucent format;
 * ending the camera restores opaque RGB_565. The tests cover opening, switching faces, capturing a
 * JPEG shaped like the camera rect, failures to open with and without permission, and saving a
 * photo into a media store album.
 */
package kr.co.sysavan.cocos2dx.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import kr.co.sysavan.Idle;
import kr.co.sysavan.sscore.GameContext;
import stubs.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class CameraProxyTest {
    /** The game's activity as SSGameLibActivity sets it up: the camera goes into the engine's placeholder. */
    public static class GameActivity extends Cocos2dxActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CameraProxy.setPlaceHolder(mSurfaceViewPlaceHolder);
        }

        ViewGroup placeHolder() {
            return mSurfaceViewPlaceHolder;
        }

        int glFormat() {
            // Reads the pixel format last requested on the engine's GL surface, as recorded by the
            // fake surface holder.
            return shadowOf(mGLSurfaceView).getFakeSurfaceHolder().getRequestedFormat();
        }
    }

    /**
     * Registers a camera with the Robolectric camera shadow under the given id, facing and sensor
     * orientation.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Collects the first argument of each state call, in recorded order, so tests can compare the
     * whole sequence of reported states.
     */
    private static List<Object> states() {
        List<Object> states = new ArrayList<>();
        for (NativeCalls.Call c : NativeCalls.all()) {
            if (c.method.equals("nativeNotifyOnCameraProxyState")) {
                states.add(c.args.get(0));
            }
        }
        return states;
    }

    /**
     * Waits until at least this many states were reported, then runs the main looper 50 ms more so
     * that work posted alongside those states has run before the test asserts.
     */
    private static void settle(int states) throws InterruptedException {
        Idle.until(() -> states().size() >= states);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void theGameOpensSwitchesCapturesAndEndsTheCamera() throws Exception {
        NativeCalls.clear();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Lets main-thread work posted during setup run before the camera is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup holder = activity.placeHolder();

        CameraProxy.initCamera(0.25f, 0.25f, 0.5f, 0.25f, false);
        CameraProxy.startCamera();
        settle(2);
        // Starting reports 2 then 3, and the back camera, id 0, is the one opened.
        assertEquals(List.of(2, 3), states());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(holder.getChildAt(0) instanceof CameraPreviewView);
        assertEquals(PixelFormat.TRANSLUCENT, activity.glFormat());

        CameraProxy.switchFace();
        settle(5);
        // Switching reports 1, 2 and 3 again and ends on the front camera, id 1.
        assertEquals(List.of(2, 3, 1, 2, 3), states());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        CameraProxy.capture("shot.jpg");
        NativeCalls.Call done = Idle.nativeCall("nativeNotifyOnCameraProxyCaptureComplete", 1);
        assertEquals("shot.jpg", done.args.get(0));
        assertEquals(true, done.args.get(1));
        // A capture adds 4, 5 and then 1 to the states, and the file lands in the app's files
        // directory.
        assertEquals(List.of(2, 3, 1, 2, 3, 4, 5, 1), states());
        File photo = new File((String) done.args.get(2));
        assertEquals(activity.getFilesDir(), photo.getParentFile());
        // the JPEG holds what the camera rect showed: its shape is the rect's (holder's width/2 by height/4)
        BufferedImage jpeg = ImageIO.read(photo);
        System.out.println("holder " + holder.getWidth() + "x" + holder.getHeight() + " photo " + jpeg.getWidth() + "x" + jpeg.getHeight());
        // For example, a 480 by 800 holder gives a 240 by 200 rect, so the photo's width over
        // height must be 2 × 480 / 800 = 1.2, within 0.05.
        assertEquals(2f * holder.getWidth() / holder.getHeight(), (float) jpeg.getWidth() / jpeg.getHeight(), 0.05f);

        CameraProxy.endCamera();
        // Ending adds a ninth state, 1, empties the placeholder and returns the GL surface to an
        // opaque format.
        settle(9);
        assertEquals(1, states().get(8));
        assertEquals(0, holder.getChildCount());
        assertEquals(PixelFormat.RGB_565, activity.glFormat()); // opaque, as a SurfaceView takes it
    }

    @Test
    public void aCameraThatWillNotOpenIsReportedAsDeniedOrFailed() throws Exception {
        NativeCalls.clear();
        // With no camera registered, no open can succeed. The first start, made without camera
        // permission, ends in 8, and the one after granting permission ends in 7. The endCamera in
        // between reports 1.
        ShadowCamera.clearCameraInfo();
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        CameraProxy.initCamera(0f, 0f, 1f, 1f, true);

        CameraProxy.startCamera();
        settle(2);
        CameraProxy.endCamera();
        settle(3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraProxy.startCamera();
        settle(5);
        assertEquals(List.of(2, 8, 1, 2, 7), states());
    }

    @Test
    public void aPhotoGoesIntoTheGamesAlbum() throws Exception {
        NativeCalls.clear();
        // A plain Cocos2dxActivity is enough here, since the album save is reached through
        // GameContext's application context.
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        ContentResolver resolver = GameContext.getAppContext().getContentResolver();
        File photo = new File(GameContext.getAppContext().getFilesDir(), "card.png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});

        // Saving reports the path with result 0. The media store first gets an insert under
        // Pictures plus the album name, with the MIME type taken from the file's extension and a
        // display name ending in the file name. An update then clears IS_PENDING.
        CameraProxy.registerToPhotoAlbum(photo.getPath(), "MyGame");
        assertEquals(List.of(photo.getPath(), 0), Idle.nativeCall("nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete", 1).args);
        // the media store (Robolectric's) holds the photo in Pictures/MyGame, no longer pending
        ContentValues inserted = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/MyGame", inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", inserted.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("_card.png"));
        ShadowContentResolver.UpdateStatement done = shadowOf(resolver).getUpdateStatements().get(0);
        assertEquals(0, (int) done.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        try (InputStream in = resolver.openInputStream(done.getUri())) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }

        // a photo that is not there leaves no pending entry behind
        String missing = new File(photo.getParentFile(), "gone.jpg").getPath();
        // For a missing file an entry is still inserted, typed image/jpeg from the .jpg extension,
        // then deleted again, and result 2 is reported.
        CameraProxy.registerToPhotoAlbum(missing, "MyGame");
        assertEquals(List.of(missing, 2), Idle.nativeCall("nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete", 2).args);
        assertEquals("image/jpeg", shadowOf(resolver).getInsertStatements().get(1).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(1, shadowOf(resolver).getDeletedUris().size());
        assertTrue(shadowOf(resolver).getDeletedUris().get(0).toString().startsWith(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString()));
    }
}
