package kr.co.sysavan.cocos2dx.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import ca.PermissionState;

import e8.Streams;

import ia.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.Locale;

import kotlinx.coroutines.CoroutineScope;

import kr.co.sysavan.sscore.GameContext;
import kr.co.sysavan.sscore.Logger;
import kr.co.sysavan.sscore.Loggers;
import kr.co.sysavan.ssgamelib.SharedGLQueue;

import n2.MainScopes;

import oa.CopyFileCoroutine;
import oa.EndCameraCoroutine;
import oa.IndexedTask;
import oa.StartCameraCoroutine;
import oa.SwitchFaceCoroutine;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import qc.CoroutineLauncher;

import s9.ErrorResult;
import s9.Results;
import s9.Unit;

import t0.CameraCommand;

import v0.LogTag;
import v0.PhotoAlbumRegistration;

import y5.LoggerFactory;

public final class CameraProxy {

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

    public static CameraHelper cameraHelper;

    private static RectF cameraRect;
    private static boolean faceCameraStart;

    public static WeakReference<ViewGroup> placeHolder = new WeakReference<>(null);

    private static final Logger logger = LoggerFactory.create(LogTag.CAMERA_PROXY);

    private static final CoroutineScope mainScope = MainScopes.create();

    private CameraProxy() {
    }

    public static native void nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(String path, int result);

    public static native void nativeNotifyOnCameraProxyCaptureComplete(String path, boolean success, String query);

    public static native void nativeNotifyOnCameraProxyState(int state);

    public static void notifyCameraProxyState(int num) {
        SharedGLQueue.INSTANCE.enqueue(new IndexedTask(num, 0));
    }


    public static void registerToPhotoAlbum(String path, String albumName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumName);

            file.mkdirs();

            File photo = new File(path);

            final String fileName = System.currentTimeMillis() + "_" + photo.getName();
            final File newfile = new File(file, fileName);

            boolean copyResult = false;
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
                            Loggers.lazyLogger.getValue().error("", e);
                        } finally {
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
                        Loggers.lazyLogger.getValue().error("coptFile : not exist parent directory : " + parent.getPath(), null);
                    }
                }
            }
            if (copyResult) {
                CoroutineLauncher.launch(mainScope, null, new CopyFileCoroutine(newfile, null), 3);
            } else {
                SharedGLQueue.INSTANCE.enqueue(new CameraCommand(4, path));
            }
        } else {
            File photo = new File(path);
            final String fileName = System.currentTimeMillis() + "_" + photo.getName();
            String mimeType = "";
            String extension = StringUtils.getExtension(photo.getName(), "").toLowerCase(Locale.ROOT);

            switch (extension) {
                case ".png":
                    mimeType = "image/png";
                    break;
                case ".jpg":
                case ".jpeg":
                default:
                    mimeType = "image/jpeg";
                    break;
            }

            ContentResolver resolver = GameContext.getAppContext().getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            Object result;
            {
                try {
                    result = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                } catch (Throwable e) {
                    result = com.bumptech.glide.c_2.A(e);
                }
            }

            Uri uri = (Uri) (result instanceof ErrorResult ? null : result);

            PermissionState permission = new PermissionState();

            if (uri != null) {
                Object result2;
                try {
                    FileInputStream in = new FileInputStream(photo);

                    try {
                        OutputStream out = resolver.openOutputStream(uri);

                        if (out != null) {
                            try {
                                Streams.copy(in, out);
                            } catch (Throwable copyError) {
                                CoroutineLauncher.closeFinally(out, copyError);
                                throw copyError;
                            }

                            CoroutineLauncher.closeFinally(out, (Throwable) null);
                        }
                    } catch (Throwable streamError) {
                        CoroutineLauncher.closeFinally(in, streamError);
                        throw streamError;
                    }

                    CoroutineLauncher.closeFinally(in, (Throwable) null);

                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, (String) null, (String[]) null);
                    permission.value = true;
                    result2 = Unit.INSTANCE;
                } catch (Throwable e) {
                    result2 = com.bumptech.glide.c_2.A(e);
                }

                // On failure, log it and remove the pending media entry
                Throwable exc = Results.exceptionOrNull(result2);

                if (exc != null) {
                    logger.error("", exc);

                    Object result3;
                    {
                        try {
                            result3 = resolver.delete(uri, (String) null, (String[]) null);
                        } catch (Throwable e) {
                            result3 = com.bumptech.glide.c_2.A(e);
                        }
                    }

                    Throwable exc2 = Results.exceptionOrNull(result3);

                    if (exc2 != null) {
                        logger.error("", exc2);
                    }
                }
            }

            SharedGLQueue.INSTANCE.enqueue(new PhotoAlbumRegistration(1, path, permission));
        }
    }

    /**
     * 카메라 캡처 (사진 촬영)
     */
    public static void capture(String jpgFileName) {

        CoroutineLauncher.launch(mainScope, null, new CaptureCoroutine(null), 3);

    }

    /**
     * 카메라 종료
     */
    public static void endCamera() {
        CoroutineLauncher.launch(mainScope, null, new EndCameraCoroutine(null), 3);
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
        ViewGroup holder = placeHolder.get();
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
        CoroutineLauncher.launch(mainScope, null, new StartCameraCoroutine(null), 3);
    }

    public static void switchFace() {
        CoroutineLauncher.launch(mainScope, null, new SwitchFaceCoroutine(null), 3);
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
            Cocos2dxGLSurfaceView.setFormatTranslucent();
            CameraProxy.cameraHelper.relayOnResume();
        }

    }

    public static void setPlaceHolder(ViewGroup vg) {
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
