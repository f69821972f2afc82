/*
 * Asks for one permission through the launcher of the registered permission delegate, then queues
 * the outcome for the GL thread. The shared BooleanRef is written before the task is queued, so
 * PermissionResultTask reads the final value.
 */
package requests

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kr.co.sysavan.SSGamePermission
import kr.co.sysavan.sspermission.SSPermissionManager
import kr.co.sysavan.ssgamelib.SharedGLQueue

/** SSGamePermission.requestPermission 의 요청: 게임 Activity 의 launcher 로 묻고, 답을 GL 스레드에서 게임에 알린다. */
class PermissionRequestCoroutine(
    private val permission: String,
    private val state: Ref.BooleanRef,
    private val resultCode: Int,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The delegate is held through a weak reference. Once it is gone, launcher is null, no
        // request is made and the result is reported as not granted.
        val launcher = SSGamePermission.INSTANCE.getPermissionDelegate().get()?.launcher
        state.element = launcher != null && SSPermissionManager.request(launcher, permission)
        val showRationale = SSGamePermission.shouldShowRequestPermissionRationale(permission)
        SharedGLQueue.INSTANCE.enqueue(PermissionResultTask(resultCode, state, showRationale))
    }
}
