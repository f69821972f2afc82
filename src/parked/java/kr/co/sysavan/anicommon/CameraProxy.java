/*
 * Bridges native code to an on-screen camera and to the device photo gallery. Setup takes three
 * calls: setPlaceHolder, which also stores the application Context, then setQueueMessage, then
 * initCamera to fix the preview rectangle. startCamera, capture, switchFace and endCamera only
 * post tasks to the main-thread handler; StartCameraTask creates the shared cameraHelper, the
 * other tasks use it, and StopCameraTask clears it. Results and state changes go back the other
 * way, wrapped in Runnables handed to queueMessage that call the native notify methods, and are
 * dropped when no queue is set.
 */
package kr.co.sysavan.anicommon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.FileHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressWarnings("unused")
public final class CameraProxy {
    public static final String TAG = "CameraProxy";

    /**
     * Camera state codes start at 1, unlike the photo album result codes below, which start at 0.
     */
    public static final int CAMERAPROXY_STATE_NONE = 1;
    public static final int CAMERAPROXY_STATE_WAITING_START = 2;
    public static final int CAMERAPROXY_STATE_READY = 3;
    public static final int CAMERAPROXY_STATE_WAITING_CAPTURE = 4;
    public static final int CAMERAPROXY_STATE_SHUTTERED = 5;
    public static final int CAMERAPROXY_STATE_ERROR_IOS_PERMISSION_DENIED = 6;
    public static final int CAMERAPROXY_STATE_ERROR_UNKNOWN = 7;
    public static final int CAMERAPROXY_STATE_ERROR_ANDROID_PERMISSION_DENIED = 8;
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS = 0;
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_ACCESS_DENIED_IOS = 1;
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN = 2;

    public static Context gAppContext;
    /**
     * Bound to the main looper, so every task posted here runs on the main thread that owns the
     * views.
     */
    public static Handler gHandler = new Handler(Looper.getMainLooper());

    static CommonGLQueueMessage queueMessage;
    /**
     * Held weakly so the static field does not keep the view, and through it its Activity, alive.
     * initCamera and StartCameraTask do nothing while this is empty.
     */
    static WeakReference<ViewGroup> placeHolder = new WeakReference<>(null);

    public static RectF gCameraRect;

    public static boolean gStartFaceCameraStart;

    /**
     * Non-null only between StartCameraTask and StopCameraTask. Both are posted to gHandler, so
     * they run in call order on the main thread.
     */
    static CameraHelper cameraHelper;

    public static final CameraProxy INSTANCE = new CameraProxy();
    private CameraProxy() {}

    public static final void notifyCameraProxyState(final int state) {
        if (queueMessage != null) {
            queueMessage.run(new Runnable() {
                public final void run() {
                    nativeNotifyOnCameraProxyState(state);
                }
            });
        }
    }

    public static final native void nativeNotifyOnCameraProxyState(int state);

    /**
     * The gallery copy is named with the current time in milliseconds plus the source name: 12345
     * and "/x/shot.png" give "12345_shot.png".
     */
    public static final void registerToPhotoAlbum(final String path, String folderName) throws IOException {
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(folderName, "folderName");

        File srcFile = new File(path);

        String fileName = Long.toString(System.currentTimeMillis()) + "_" + srcFile.getName();

        Bitmap bitmap = BitmapFactory.decodeFile(path);

        // Android 10 and later write through MediaStore; older versions copy into DCIM and run the media scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Without an application Context (setPlaceHolder never ran), this branch writes
            // nothing and reports no result.
            Context context = gAppContext;
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                Intrinsics.checkExpressionValueIsNotNull(resolver, "it.contentResolver");

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);

                Uri collectionUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

                // If the file cannot be decoded, the bitmap is null, no gallery entry is inserted
                // and ERROR_UNKNOWN is reported. Otherwise the image is re-encoded as JPEG at
                // quality 100, whatever its source format.
                final Uri imageUri = bitmap != null ? resolver.insert(collectionUri, values) : null;

                if (null != imageUri) {
                    OutputStream stream = resolver.openOutputStream(imageUri);

                    if (null != stream) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                        stream.close();
                    }
                }

                // Success here means insert returned a URI. An IOException from opening or writing
                // the stream propagates to the caller before this point, and then nothing is
                // reported.
                if (queueMessage != null) {
                    queueMessage.run(new Runnable() {
                        public final void run() {
                            nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(path, imageUri != null ? CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS : CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN);
                        }
                    });
                }
            }
        } else {

            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folderName);

            dir.mkdirs();

            fileName = Long.toString(System.currentTimeMillis()) + "_" + srcFile.getName();

            File dstFile = new File(dir, fileName);

             if (FileHelper.copyFile(dstFile, srcFile)) {
                // On a successful copy, the scan is started from the main thread, and
                // ScanCompletedListener reports the result when the scanner finishes; this method
                // sends no result on that path.
                gHandler.post(new Runnable() {
                    public final void run() {
                        MediaScannerConnection.scanFile(gAppContext, new String[]{dstFile.getAbsolutePath()}, null, ScanCompletedListener.INSTANCE);
                    }
                });
            }
            else {
                if (queueMessage != null) {
                    queueMessage.run(new Runnable() {
                        public final void run() {
                            nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(path, CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN);
                        }
                    });
                }
            }

        }
    }

    public final static void setPlaceHolder(ViewGroup vg) {
        Intrinsics.checkParameterIsNotNull(vg, "vg");
        CameraProxy.placeHolder = new WeakReference<>(vg);

        Context context = vg.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "it.context");
        CameraProxy.gAppContext = context.getApplicationContext();
    }

    public final static void setQueueMessage(CommonGLQueueMessage queueMessage) {
        CameraProxy.queueMessage = queueMessage;
    }

    /**
     * Arguments are fractions of the placeholder's size. Example: x 0.1, y 0.2, width 0.5 and
     * height 0.25 on a 1000 x 2000 view give left 100, top 400, right 600 and bottom 900. Before
     * layout, the view's size is 0, so the rectangle collapses to zero.
     */
    public final static void initCamera(float x, float y, float width, float height, boolean startFaceCamera) {
        ViewGroup vg = placeHolder.get();
        if (vg != null) {
            Intrinsics.checkExpressionValueIsNotNull(vg, "it");
            float l = x;
            float t = y;
            float r = l + width;
            float b = t + height;

            l *= vg.getWidth();
            t *= vg.getHeight();
            r *= vg.getWidth();
            b *= vg.getHeight();

            CameraProxy.gCameraRect = new RectF(l, t, r, b);
            CameraProxy.gStartFaceCameraStart = startFaceCamera;
        }
    }

    /**
     * Calling this again before endCamera makes StartCameraTask throw IllegalStateException on the
     * main thread.
     */
    public final static void startCamera() {
        gHandler.post(StartCameraTask.INSTANCE);
    }

    public static final void endCamera() {
        gHandler.post(StopCameraTask.INSTANCE);
    }

    /**
     * Posted, so it runs after any pending startCamera. It is ignored if no camera is running when
     * it executes.
     */
    public static final void capture(final String jpgFileName) {
        Intrinsics.checkParameterIsNotNull(jpgFileName, "jpgFileName");
        gHandler.post(new Runnable() {
            public final void run() {
                if (cameraHelper != null) {
                    cameraHelper.capture(jpgFileName);
                }
            }
        });
    }

    public static final void switchFace() {
        gHandler.post(SwitchFaceTask.INSTANCE);
    }

    /**
     * Unlike the other controls, these two run directly on the caller's thread rather than through
     * gHandler. They do nothing while no camera is running.
     */
    public static final void relayOnResume() {
        if (cameraHelper != null) {
            Cocos2dxGLSurfaceView.setFormatTranslucent();
            cameraHelper.relayOnResume();
        }
    }

    public static final void relayOnPause() {
        if (cameraHelper != null) {
            cameraHelper.relayOnPause();
        }
    }

    public static final native void nativeNotifyOnCameraProxyCaptureComplete(String jpgFileName, boolean success, String message);

    public static final native void nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(String imagePath, int result);
}
