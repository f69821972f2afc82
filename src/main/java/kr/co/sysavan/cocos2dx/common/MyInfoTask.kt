/*
 * Coroutine body that opens the profile page in the local web browser when the user is signed in
 * and a profile launcher is registered, and waits for the page to close. It then reports the
 * sign-in state to the game on the GL thread.
 */
package kr.co.sysavan.cocos2dx.common

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.pinkfongid.PIDLocalWebBrowser
import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.ssgamelib.SharedGLQueue
import pid.AuthManager

/** myInfo: the signed-in account's profile page through the game's profile launcher; when it closes, (5, access token, still signed in). */
class MyInfoTask(completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val launcher = MembershipProxy.pidShowProfileLauncher.get()?.launcher
        if (launcher != null && AuthState.isAuthorized()) {
            val page = Intent(GameContext.getApplication(), PIDLocalWebBrowser::class.java).setData(Uri.parse(AuthManager.profileUrl()))
            // Suspends until AuthManager's callback resumes it with the result code. The callback
            // is registered before the launch, so the result can reach it.
            suspendCancellableCoroutine<Int> { cont ->
                AuthManager.awaitLogin(ActivityResultCallback { cont.resume(it.resultCode) })
                launcher.launch(page)
            }
        }
        // Checked again because the page may have changed the sign-in. The report is sent even
        // when the page was never opened.
        val signedIn = AuthState.isAuthorized()
        SharedGLQueue.INSTANCE.enqueue(SendResultTask(MembershipProxy.RequestType.MY_INFO.ordinal, if (signedIn) AuthState.accessToken else "", signedIn, 1))
    }
}
