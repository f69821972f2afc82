/*
 * Main-thread task posted by CameraProxy.startCamera. It switches the GL surface to translucent
 * and creates the shared cameraHelper inside the placeholder view, using the rectangle and face
 * flag stored by initCamera. Capture results from the helper are forwarded to native code through
 * CameraProxy's queue.
 */
package kr.co.sysavan.anicommon;

import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

final class StartCameraTask implements Runnable {
    public static final StartCameraTask INSTANCE = new StartCameraTask();
    private StartCameraTask() {}

    public final void run() {
        Cocos2dxGLSurfaceView.setFormatTranslucent();

        ViewGroup vg = CameraProxy.placeHolder.get();
        // If the placeholder has been collected, no helper is created, but the surface stays
        // translucent.
        if (vg != null) {
            // A camera must not already be running.
            if (CameraProxy.cameraHelper != null) throw new IllegalStateException("Check failed.".toString());

            CameraProxy.cameraHelper = new CameraHelper();
            if (CameraProxy.cameraHelper != null) {
                Intrinsics.checkExpressionValueIsNotNull(vg, "it");
                CameraProxy.cameraHelper.init(vg, CameraProxy.gCameraRect, CameraProxy.gStartFaceCameraStart, new CameraHelper.OnCameraHelperListener() {
                    public void onCaptureComplete(final String jpgFileName, final boolean success, final String savedPath) {
                        Intrinsics.checkParameterIsNotNull(jpgFileName, "jpgFileName");
                        Intrinsics.checkParameterIsNotNull(savedPath, "savedPath");

                        if (CameraProxy.queueMessage != null) {
                            CameraProxy.queueMessage.run(new Runnable() {
                                public final void run() {
                                    CameraProxy.nativeNotifyOnCameraProxyCaptureComplete(jpgFileName, success, savedPath);
                                }
                            });
                        }
                    }
                });
            }
            // relayOnResume is called right after init, not only from an Activity resume.
            if (CameraProxy.cameraHelper != null) {
                CameraProxy.cameraHelper.relayOnResume();
            }
        }
    }
}
