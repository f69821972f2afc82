package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.EventAppliedListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener
import org.json.JSONObject

class EventAppliedCallback(private val listener: EventAppliedListener) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        var jres: JSONObject? = null
        if (succeeded && (responseString.length > 0)) {
            try {
                jres = JSONObject(responseString)
                if (jres.optBoolean("success", false)) {
                    val count = jres.optInt("count")
                    listener.onSSApiEventApplied(true, count)
                    return
                }
            } catch (e: Exception) {
                // ignored
            }
        }
        listener.onSSApiEventApplied(false, 0)
    }
}
