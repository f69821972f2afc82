/*
 * Starts suspending blocks directly on the calling thread instead of sending them through a
 * dispatcher. startCoroutineUndispatched runs a receiver lambda with the completion's thread
 * context installed. Unless the lambda suspended, it then resumes the completion with the value or
 * the exception. startUndispatchedOrReturn runs a block as the body of a ScopeCoroutine. It
 * returns COROUTINE_SUSPENDED if the block suspends or children are still running, and otherwise
 * returns the final value or throws the failure.
 */
package kotlinx.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    // This tells any coroutine debug probes that a new coroutine has started.
    kotlin.coroutines.jvm.internal.probeCoroutineCreated(completion)
    val RESULT: Any? = try {
        val context = completion.context
        // Thread-local context elements are installed for the call, and the finally block restores
        // them even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw during the undispatched start goes to the completion instead of to the caller.
        completion.resumeWithException(e)
        return
    }
    // On suspension, whatever resumes the block later completes the completion, so nothing is done
    // here.
    if (RESULT === COROUTINE_SUSPENDED) return
    @Suppress("UNCHECKED_CAST")
    completion.resume(RESULT as T)
}

internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val RESULT: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A failure is wrapped so that it follows the same completion path as a normal value.
        CompletedExceptionally(e)
    }
    if (RESULT === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // Completing the scope records the outcome once.
    val state = this.makeCompletingOnce(RESULT)
    // Still waiting for child coroutines to finish
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val cause = state.cause
        val uCont = this.uCont
        // The failure is rethrown to the caller with stack frames from the caller's continuation
        // added.
        throw recoverStackTrace(cause, uCont)
    }
    @Suppress("UNCHECKED_CAST")
    return state.unboxState() as T
}
