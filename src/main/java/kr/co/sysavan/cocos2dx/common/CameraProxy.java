/*
 * Bridges native game code to Android camera preview and photo-album storage. Camera actions
 * (start, capture, switch face, end) are launched as coroutines on a main-thread scope. Results
 * and state changes go back as tasks enqueued on SharedGLQueue rather than through direct native
 * calls. initCamera needs a placeholder set by setPlaceHolder first, because it turns
 * scene-relative fractions into a pixel rectangle from that view's size and keeps it, with the
 * front/back flag, in static fields. registerToPhotoAlbum copies a file into DCIM before Android
 * 10, or inserts it through MediaStore from Android 10 on, and then reports the outcome through
 * the queue.
 */
package kr.co.sysavan.cocos2dx.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.Locale;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import kr.co.sysavan.sscore.GameContext;
import kr.co.sysavan.sscore.Logger;
import kr.co.sysavan.ssgamelib.SharedGLQueue;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public final class CameraProxy {

    /**
     * All state is static, so this instance only serves the accessor methods at the end of the
     * class, which read and write the same shared fields.
     */
    public static final CameraProxy INSTANCE = new CameraProxy();

    /**
     * 사진첩 앨범 등록 결과 : 성공
     */
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS = 0;

    /**
     * 사진첩 앨범 등록 결과 : 오류
     */
    public static final int CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN = 2;

    /**
     * 카메라 프록시 상태 : 대기
     */
    public static final int CAMERAPROXY_STATE_NONE = 1;

    /**
     * 카메라 프록시 상태 : (카메라 프리뷰) 준비 진행 중
     */
    public static final int CAMERAPROXY_STATE_WAITING_START = 2;

    /**
     * 카메라 프록시 상태 : (카메라 프리뷰) 준비 완료
     */
    public static final int CAMERAPROXY_STATE_READY = 3;

    /**
     * 카메라 프록시 상태 : 사진 촬영 중
     */
    public static final int CAMERAPROXY_STATE_WAITING_CAPTURE = 4;

    /**
     * 카메라 프록시 상태 : 사진 촬영 완료
     */
    public static final int CAMERAPROXY_STATE_SHUTTERED = 5;

    /**
     * 카메라 프록시 상태 : 일반 오류
     */
    public static final int CAMERAPROXY_STATE_ERROR_UNKNOWN = 7;

    /**
     * 카메라 프록시 상태 : 안드로이드 카메라 권한 설정에서 접근이 거부되어서 발생한 오류 상태
     */
    public static final int CAMERAPROXY_STATE_ERROR_ANDROID_PERMISSION_DENIED = 8;

    /**
     * Stays null until assigned from outside; the pause and resume relays check for null before
     * use.
     */
    public static CameraHelper cameraHelper;

    /**
     * Pixel rectangle from initCamera; it stays null until initCamera runs while a placeholder
     * view is still alive.
     */
    private static RectF cameraRect;
    private static boolean faceCameraStart;

    /**
     * Weak, so the proxy does not keep the view alive; it starts empty, so initCamera does nothing
     * before setPlaceHolder is called.
     */
    public static WeakReference<ViewGroup> placeHolder = new WeakReference<>(null);

    private static final Logger logger = Logger.getLogger("CameraProxy");

    /**
     * MainScope dispatches on the Android main thread, so every coroutine launched below runs
     * there whatever thread calls into the proxy.
     */
    private static final CoroutineScope mainScope = CoroutineScopeKt.MainScope();

    private CameraProxy() {
    }

    public static native void nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(String path, int result);

    public static native void nativeNotifyOnCameraProxyCaptureComplete(String path, boolean success, String query);

    public static native void nativeNotifyOnCameraProxyState(int state);

    /**
     * The state is not sent to native code here; it is wrapped in a task and deferred through
     * SharedGLQueue.
     */
    public static void notifyCameraProxyState(int state) {
        SharedGLQueue.INSTANCE.enqueue(new IndexedTask(state, 0));
    }


    public static void registerToPhotoAlbum(String path, String albumName) {
        // Below API 29 the file is written straight into public DCIM/albumName; from API 29 scoped
        // storage applies, so MediaStore is used with a path under Pictures.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumName);

            // The mkdirs result is ignored; if it fails, the parent.exists check below logs the
            // error and leaves copyResult false.
            file.mkdirs();

            File photo = new File(path);

            // The millisecond prefix keeps a second registration of the same photo.jpg from
            // overwriting the first, because each copy gets a different name.
            final String fileName = System.currentTimeMillis() + "_" + photo.getName();
            final File newfile = new File(file, fileName);

            boolean copyResult = false;
            // A missing source or a null parent leaves copyResult false, so the failure command is
            // queued.
            if (photo.exists()) {
                File parent = newfile.getParentFile();
                if (parent != null) {
                    if (parent.exists()) {
                        FileChannel src = null;
                        FileChannel dst = null;
                        try {
                            src = new FileInputStream(photo).getChannel();
                            dst = new FileOutputStream(newfile).getChannel();
                            src.transferTo(0L, src.size(), dst);
                            copyResult = true;
                        } catch (Exception e) {
                            logger.error("", e);
                        } finally {
                            // Each channel is closed on its own so a failing close on one does not
                            // skip the other; close errors are ignored because copyResult is
                            // already settled.
                            if (src != null) {
                                try {
                                    src.close();
                                } catch (Exception ignored) {
                                }
                            }
                            if (dst != null) {
                                try {
                                    dst.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } else {
                        logger.error("coptFile : not exist parent directory : " + parent.getPath(), null);
                    }
                }
            }
            if (copyResult) {
                // On success, reporting is left to the media-scan coroutine, which receives both
                // the new copy and the original path.
                BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaScanCoroutine(newfile, path, null));
            } else {
                // On failure, no scan runs and a CameraCommand for the original path is queued
                // instead.
                SharedGLQueue.INSTANCE.enqueue(new CameraCommand(4, path));
            }
        } else {
            File photo = new File(path);
            final String fileName = System.currentTimeMillis() + "_" + photo.getName();
            String mimeType = "";
            // Takes the text after the last dot, lowercased, or "" when there is no dot; for
            // example "shot.PNG" gives "png" and "shot" gives "".
            String extension = StringsKt.substringAfterLast(photo.getName(), '.', "").toLowerCase(Locale.ROOT);

            switch (extension) {
                case "png":
                    mimeType = "image/png";
                    break;
                case "jpg":
                case "jpeg":
                // Any extension other than png, including none, is registered as JPEG.
                default:
                    mimeType = "image/jpeg";
                    break;
            }

            ContentResolver resolver = GameContext.getAppContext().getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + albumName);
            // A pending entry is hidden from other apps until its bytes are written; the flag is
            // cleared after the copy succeeds.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            Object result;
            {
                try {
                    // A thrown error becomes a failure value here, and a null return also leaves
                    // uri null, so no copy happens and registered stays false.
                    result = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                } catch (Throwable e) {
                    result = ResultKt.createFailure(e);
                }
            }

            // Unwraps the result, treating a failure as no Uri.
            Uri uri = (Uri) (result instanceof Result.Failure ? null : result);

            // Becomes true only after both the copy and the update that clears the pending flag
            // finish without an exception.
            Ref.BooleanRef registered = new Ref.BooleanRef();

            if (uri != null) {
                Object result2;
                try {
                    FileInputStream in = new FileInputStream(photo);

                    try {
                        OutputStream out = resolver.openOutputStream(uri);

                        if (out != null) {
                            try {
                                // Copies in 8192-byte blocks; on error closeFinally closes the
                                // stream, records any close error as suppressed on the copy error,
                                // and then rethrows it.
                                ByteStreamsKt.copyTo(in, out, 8192);
                            } catch (Throwable copyError) {
                                CloseableKt.closeFinally(out, copyError);
                                throw copyError;
                            }

                            CloseableKt.closeFinally(out, (Throwable) null);
                        }
                    } catch (Throwable streamError) {
                        // Errors from opening or copying close the input and rethrow to the outer
                        // catch, which turns them into a failure value.
                        CloseableKt.closeFinally(in, streamError);
                        throw streamError;
                    }

                    CloseableKt.closeFinally(in, (Throwable) null);

                    // Clearing first makes the update change only IS_PENDING and not resend the
                    // name, type and path.
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, (String) null, (String[]) null);
                    registered.element = true;
                    result2 = Unit.INSTANCE;
                } catch (Throwable e) {
                    result2 = ResultKt.createFailure(e);
                }

                // On failure, log it and remove the pending media entry
                Throwable exc = result2 instanceof Result.Failure ? ((Result.Failure) result2).exception : null;

                if (exc != null) {
                    logger.error("", exc);

                    Object result3;
                    {
                        try {
                            // Removes the pending entry left by the failed copy; if the delete
                            // also fails, the error is only logged.
                            result3 = resolver.delete(uri, (String) null, (String[]) null);
                        } catch (Throwable e) {
                            result3 = ResultKt.createFailure(e);
                        }
                    }

                    Throwable exc2 = result3 instanceof Result.Failure ? ((Result.Failure) result3).exception : null;

                    if (exc2 != null) {
                        logger.error("", exc2);
                    }
                }
            }

            // On API 29 and later this task is queued on success and on failure, carrying the
            // source path and the registered flag.
            SharedGLQueue.INSTANCE.enqueue(new PhotoAlbumRegistration(1, path, registered));
        }
    }

    /**
     * 카메라 캡처 (사진 촬영)
     */
    public static void capture(String jpgFileName) {

        // Capture runs on the main scope; the file name goes unchanged to the coroutine.
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CaptureCoroutine(jpgFileName, null));

    }

    /**
     * 카메라 종료
     */
    public static void endCamera() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EndCameraCoroutine(null));
    }

    /**
     * 카메라 그려질 위치 지정
     *
     * @param left        위치 x (scene size 기준 비율)
     * @param top         위치 y (scene size 기준 비율)
     * @param width       크기 (scene size 기준 비율)
     * @param height      크기 (scene size 기준 비율)
     * @param _faceCamera 전면 / 후면 카메라 설정
     */
    public static void initCamera(float left, float top, float width, float height, boolean _faceCamera) {
        // Fractions scale the holder's pixel size; for a 1000x2000 holder with left .1, top .2,
        // width .5 and height .25, the result is RectF(100, 400, 600, 900).
        ViewGroup holder = placeHolder.get();
        // With no live holder, both the rectangle and the face flag keep their previous values.
        if (holder != null) {
            cameraRect = new RectF(holder.getWidth() * left,
                    holder.getHeight() * top,
                    holder.getWidth() * (left + width),
                    holder.getHeight() * (top + height));
            faceCameraStart = _faceCamera;
        }
    }

    /**
     * 카메라 렌더링 시작
     */
    public static void startCamera() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartCameraCoroutine(null));
    }

    public static void switchFace() {
        BuildersKt.launch(mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SwitchFaceCoroutine(null));
    }

    public static void relayOnPause() {
        /**
         * 카메라 API 전용 메시지 처리
         */
        if (CameraProxy.cameraHelper != null) {
            CameraProxy.cameraHelper.relayOnPause();
        }
    }

    public static void relayOnResume() {
        /**
         * 카메라 API 전용 메시지 처리
         */
        if (CameraProxy.cameraHelper != null) {
            // The GL surface is switched to translucent format only when a camera helper exists,
            // and before that helper resumes.
            Cocos2dxGLSurfaceView.setFormatTranslucent();
            CameraProxy.cameraHelper.relayOnResume();
        }

    }

    public static void setPlaceHolder(ViewGroup vg) {
        // Only a weak reference is stored, so the caller must keep the view alive for as long as
        // initCamera may need it.
        placeHolder = new WeakReference(vg);
    }

    public final RectF getCameraRect() {
        return cameraRect;
    }

    public final boolean getFaceCameraStart() {
        return faceCameraStart;
    }

    public final void setCameraRect(RectF cameraRect) {
        CameraProxy.cameraRect = cameraRect;
    }

    public final void setFaceCameraStart(boolean faceCameraStart) {
        CameraProxy.faceCameraStart = faceCameraStart;
    }
}
