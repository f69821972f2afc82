package kr.co.sysavan.cocos2dx.common

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kr.co.sysavan.ssgamelib.SharedGLQueue

/**
 * 사진 촬영: 찍어서 저장한 뒤, 게임이 준 jpgFileName 과 성공 여부, 저장 경로를 게임에 알린다.
 */
class CaptureCoroutine(private val jpgFileName: String, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CameraProxy.cameraHelper?.capture { success, reason ->
            SharedGLQueue.INSTANCE.enqueue {
                CameraProxy.nativeNotifyOnCameraProxyCaptureComplete(jpgFileName, success, reason)
            }
        }
    }
}
