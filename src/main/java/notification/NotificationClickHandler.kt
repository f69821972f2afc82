/*
 * Handles a notification tap. It tracks the click, then opens the target Activity, or the launcher
 * Activity, with the tapped intent's extras.
 */
package notification

import android.content.Intent
import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.sspush.PushManager
import push.SSPushEvent
import tracking.EventTracker

/** 알림을 누르면: 알리고, 게임 (대상 Activity, 없으면 launcher) 을 알림의 data 와 함께 연다. */
class NotificationClickHandler {
    companion object {
        @JvmStatic
        fun handleIntent(intent: Intent?) {
            val context = GameContext.get()
            EventTracker().track(SSPushEvent.CLICKED)
            val target = PushManager.getTargetClassName(context)
            val open = if (target.isNullOrEmpty()) context.packageManager.getLaunchIntentForPackage(context.packageName)
                else Intent().setClassName(context, target)
            // With no launch intent, the click is still tracked but nothing opens.
            if (open == null) {
                return
            }
            intent?.extras?.let { open.putExtras(it) }
            // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP with SINGLE_TOP
            // reuses a running instance, which gets onNewIntent.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(open)
        }
    }
}
