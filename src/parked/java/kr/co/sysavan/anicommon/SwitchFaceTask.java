/*
 * Main-thread task posted by CameraProxy.switchFace that asks the running camera to switch, doing
 * nothing when none runs.
 */
package kr.co.sysavan.anicommon;

final class SwitchFaceTask implements Runnable {
    public static final SwitchFaceTask INSTANCE = new SwitchFaceTask();
    private SwitchFaceTask() {}

    public final void run() {
        if (CameraProxy.cameraHelper != null) {
            CameraProxy.cameraHelper.switchCamera();
        }
    }
}
