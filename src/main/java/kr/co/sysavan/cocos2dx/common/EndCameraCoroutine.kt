/*
 * Coroutine body that tears the camera down: it makes the GL surface opaque again, stops and
 * releases any camera helper, and empties the preview container.
 */
package kr.co.sysavan.cocos2dx.common

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.cocos2dx.lib.Cocos2dxGLSurfaceView

/**
 * 카메라 종료: GL 화면을 불투명하게 되돌리고, 카메라를 닫고 자리(placeHolder)를 비운다.
 */
class EndCameraCoroutine(completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Cocos2dxGLSurfaceView.setFormatOpaque()

        CameraProxy.cameraHelper?.let {
            it.stopCamera()
            it.release()
        }
        // Cleared even when no helper existed, so later callers see no camera.
        CameraProxy.cameraHelper = null

        CameraProxy.placeHolder.get()?.removeAllViews()
    }
}
