/*
 * Reads the JSON reply to an event-apply request and tells the listener whether it succeeded and
 * how many were counted.
 */
package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.EventAppliedListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener
import org.json.JSONObject

class EventAppliedCallback(private val listener: EventAppliedListener) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        var jres: JSONObject? = null
        if (succeeded && (responseString.length > 0)) {
            try {
                // Text that is not a JSON object leaves jres null, so control falls through to the
                // failure call below.
                jres = JSONObject(responseString)
            } catch (e: Exception) {
                // ignored
            }
            // Only an explicit true 'success' counts, and a missing 'count' is reported as 0 by
            // optInt.
            if (jres != null && jres.optBoolean("success", false)) {
                listener.onSSApiEventApplied(true, jres.optInt("count"))
                return
            }
        }
        listener.onSSApiEventApplied(false, 0)
    }
}
