/*
 * Flips the open camera between front and back; with no camera helper the call does nothing.
 */
package kr.co.sysavan.cocos2dx.common

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * 전면 / 후면 카메라 전환.
 */
class SwitchFaceCoroutine(completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CameraProxy.cameraHelper?.switchCamera()
    }
}
