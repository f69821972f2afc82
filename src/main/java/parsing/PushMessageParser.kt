package parsing

import org.json.JSONException
import org.json.JSONObject
import push.PushMessage
import push.SSPush

/** sspush_json 을 읽는다 (sspush.PushMessage.fromBundle 과 같은 키). JSON 이 아니면 null. */
object PushMessageParser {
    @JvmStatic
    fun parse(json: String): PushMessage? {
        return try {
            val o = JSONObject(json)
            PushMessage(json, o.optString("img_url"), o.optString("title"), o.optString("msg"), o.optString("msg_id"))
        } catch (e: JSONException) {
            SSPush.logger().error("PushMessageParser.parse()", e)
            null
        }
    }
}
