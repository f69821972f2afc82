/*
 * Overlays the message's id, title, body and sspush_json on a copy of the received data, loads
 * that into an sspush PushMessage, shows it through PushNotifier and reports RECEIVED.
 */
package push

import android.os.Bundle
import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.sspush.PushNotifier
import kr.co.sysavan.sspush.SSPushNotificationClickedActivity
import org.json.JSONObject
import tracking.EventTracker

/**
 * 받은 메시지를 알림으로 띄운다: PushNotifier (메시지 id 중복, 캠페인 횟수, 큰 그림) 로 보내고, 알림을 누르면
 * SSPushNotificationClickedActivity 가 data 를 받아 게임을 연다.
 */
class ReceivedMessageHandler(private val message: PushMessage, private val data: Bundle) : Runnable {
    override fun run() {
        val context = GameContext.get()
        // An empty message id falls back to the data's msg_id, and then to an empty string.
        val messageId = message.messageId.ifEmpty { data.getString("msg_id") ?: "" }
        val bundle = Bundle(data)
        bundle.putString("msg_id", messageId)
        bundle.putString("title", message.title.ifBlank { null })
        bundle.putString("msg", message.body)
        bundle.putString("sspush_json", message.json ?: JSONObject().put("img_url", message.imageUrl).toString())
        val shown = kr.co.sysavan.sspush.PushMessage()
        shown.fromBundle(context, bundle)
        // Equal message ids map to one notification id; without an id, masking the clock to 31
        // bits keeps the value a non-negative Int.
        val notifyId = if (messageId.isEmpty()) (System.currentTimeMillis() and 0x7fffffff).toInt() else messageId.hashCode()
        PushNotifier.show(context, shown, notifyId, data, SSPushNotificationClickedActivity::class.java.name)
        EventTracker().track(SSPushEvent.RECEIVED)
    }
}
