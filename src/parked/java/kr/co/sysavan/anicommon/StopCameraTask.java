/*
 * Main-thread task posted by CameraProxy.endCamera. It makes the GL surface opaque, stops and
 * releases any running camera, clears the shared helper so startCamera can run again, and empties
 * the placeholder view.
 */
package kr.co.sysavan.anicommon;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

final class StopCameraTask implements Runnable {
    public static final StopCameraTask INSTANCE = new StopCameraTask();
    private StopCameraTask() {}

    public final void run() {
        Cocos2dxGLSurfaceView.setFormatOpaque();

        if (CameraProxy.cameraHelper != null) {
            CameraProxy.cameraHelper.stopCamera();
            CameraProxy.cameraHelper.release();
        }
        CameraProxy.cameraHelper = null;

        ViewGroup vg = CameraProxy.placeHolder.get();
        if (vg != null) {
            vg.removeAllViews();
        }
    }
}
