package kr.co.sysavan.cocos2dx.common

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** membershipPage: the product page, through the launcher registered on the game's activity (no extras). */
class MembershipPageTask(completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If no launcher is registered, or its reference was cleared, the request is dropped and
        // nothing is reported.
        MembershipProxy.membershipPageLauncher.get()?.launchProductActivity(null)
    }
}
