/*
 * Signs the user out by saving a freshly built, empty AppAuth state over the stored one, then
 * reloading AuthManager so it reads that state. Last, it queues a sign-out result for the game
 * with an empty token and true.
 */
package kr.co.sysavan.cocos2dx.common

import android.content.ContentValues
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kr.co.sysavan.ssgamelib.SharedGLQueue
import pid.AuthManager
import pid.AuthStateStore

/** signOut: keeps (and hands the siblings) a signed-out state, then (4, "", true) to the game. */
class SignOutTask(completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val values = ContentValues()
        values.put(AuthStateStore.KEY_STATE, net.openid.appauth.AuthState().jsonSerializeString())
        AuthStateStore.saveValues(values, true)
        AuthManager.reload()
        SharedGLQueue.INSTANCE.enqueue(SendResultTask(MembershipProxy.RequestType.SIGN_OUT.ordinal, "", true, 1))
    }
}
