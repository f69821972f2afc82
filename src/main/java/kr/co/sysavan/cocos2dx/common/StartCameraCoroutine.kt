package kr.co.sysavan.cocos2dx.common

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.cocos2dx.lib.Cocos2dxGLSurfaceView

/**
 * 카메라 시작: GL 화면을 투명하게 하고, 자리(placeHolder)에 CameraHelper 를 만들어 카메라를 연다.
 * 카메라가 이미 열려 있으면 그대로 둔다.
 */
class StartCameraCoroutine(completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The surface turns translucent even when the method returns early below.
        Cocos2dxGLSurfaceView.setFormatTranslucent()

        val vg = CameraProxy.placeHolder.get() ?: return
        // An open camera is kept as it is, so no second helper is made.
        if (CameraProxy.cameraHelper != null) return

        CameraProxy.cameraHelper = CameraHelper().apply {
            init(vg, CameraProxy.INSTANCE.cameraRect, CameraProxy.INSTANCE.faceCameraStart)
        }
        CameraProxy.relayOnResume()
    }
}
