/*
 * Runs as a coroutine body: each invoke refreshes NetworkStateMonitor and returns Unit without
 * suspending, so the coroutine completes at once.
 */
package kr.co.sysavan.sscore

import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** 프로세스가 만들어질 때 네트워크 상태를 한 번 읽는다. */
internal class NetworkStateRefresh(owner: LifecycleOwner, completion: Continuation<*>?) :
    (CoroutineScope, Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        NetworkStateMonitor.refresh()
        return Unit
    }
}
