package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.EventListListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener
import org.json.JSONArray

class EventListCallback(private val listener: EventListListener) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        if (succeeded && (responseString.length > 0)) {
            try {
                val origEvents: JSONArray = JSONArray(responseString)
                val filteredEvents = JSONArray()
                for (i in 0..<origEvents.length()) {
                    val event = origEvents.optJSONObject(i)
                    if (event != null) {
                        if (event.optBoolean(
                                "allow_multiple",
                                false
                            ) || (event.optInt("applied_count", 0) == 0)
                        ) {
                            filteredEvents.put(event)
                        }
                    }
                }
                listener.onSSApiEventList(true, filteredEvents)
                return
            } catch (e: Exception) {
                // ignored
            }
        }
        listener.onSSApiEventList(false, null)
    }
}
