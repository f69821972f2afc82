/*
 * Reports the shutter moment to CameraProxy as a state notification.
 */
package kr.co.sysavan.anicommon

import android.hardware.Camera

internal object ShutterNotifier : Camera.ShutterCallback {
    override fun onShutter() {
        CameraProxy.notifyCameraProxyState(5)
    }
}
