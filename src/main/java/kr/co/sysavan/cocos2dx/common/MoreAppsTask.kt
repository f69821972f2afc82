/*
 * Coroutine body that starts the more-apps screen as a new activity from the current foreground
 * activity.
 */
package kr.co.sysavan.cocos2dx.common

import android.content.Intent
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kr.co.sysavan.moreapps.MoreAppsActivity
import kr.co.sysavan.sscore.ActivityProvider

/** moreApps: the more-apps screen over the game's activity. */
class MoreAppsTask(completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no current activity it returns quietly and nothing is shown.
        val activity = ActivityProvider.getCurrentActivity() ?: return
        activity.startActivity(Intent(activity, MoreAppsActivity::class.java))
    }
}
