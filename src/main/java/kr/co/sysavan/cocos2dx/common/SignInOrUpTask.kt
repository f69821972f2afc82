/*
 * Runs the account sign-in or sign-up as a suspending job and reports the outcome to the game on
 * the GL queue. It reads the login launcher the activity registered, registers a one-shot wait
 * through AuthManager.awaitLogin, launches the login intent and suspends until the activity result
 * resumes it. The game gets true and the access token only when a launcher exists, the result is
 * RESULT_OK and AuthState reports authorized; otherwise it gets false and an empty token.
 */
package kr.co.sysavan.cocos2dx.common

import android.app.Activity
import androidx.activity.result.ActivityResultCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.ssgamelib.SharedGLQueue
import pid.AuthManager

/** signIn / signUp: the Pinkfong ID sign-in through the game's login launcher, then (3 or 2, access token, ok) to the game. */
class SignInOrUpTask(private val signUp: Boolean, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val type = if (signUp) MembershipProxy.RequestType.SIGN_UP else MembershipProxy.RequestType.SIGN_IN
        val launcher = MembershipProxy.pidLoginLauncher.get()?.launcher
        // A null launcher short-circuits the && chain, so no intent is launched and the game gets
        // false at once.
        val signedIn = launcher != null && suspendCancellableCoroutine { cont ->
            AuthManager.awaitLogin(ActivityResultCallback { cont.resume(it.resultCode == Activity.RESULT_OK) })
            // The wait is registered before the launch, so the callback is in place before any
            // result can come back.
            launcher.launch(AuthManager.createLoginIntent(GameContext.getApplication(), AuthManager.createAuthRequest(signUp)))
        } && AuthState.isAuthorized()
        SharedGLQueue.INSTANCE.enqueue(SendResultTask(type.ordinal, if (signedIn) AuthState.accessToken else "", signedIn, 1))
    }
}
