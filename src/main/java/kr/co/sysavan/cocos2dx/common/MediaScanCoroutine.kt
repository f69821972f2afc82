/*
 * Coroutine body that asks the media scanner to index a file. When the scan finishes, it reports
 * success or an unknown error for the game's path through SharedGLQueue.
 */
package kr.co.sysavan.cocos2dx.common

import android.media.MediaScannerConnection
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.ssgamelib.SharedGLQueue

/**
 * 사진첩(DCIM)에 복사한 file 을 미디어 스캐너에 등록하고, 게임이 준 path 로 결과를 알린다.
 */
class MediaScanCoroutine(
    private val file: File,
    private val path: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null uri from the scanner counts as the unknown error. The report is enqueued so that
        // the native call runs on the GL queue rather than in the scanner's callback.
        MediaScannerConnection.scanFile(GameContext.getAppContext(), arrayOf(file.absolutePath), null) { _, uri ->
            SharedGLQueue.INSTANCE.enqueue {
                CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(
                    path,
                    if (uri != null) CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS
                    else CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN
                )
            }
        }
    }
}
