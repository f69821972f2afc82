/*
 * Parses a JSON array of events and gives the listener only those that can still be applied: those
 * that allow repeats or have not been applied yet.
 */
package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.EventListListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener
import org.json.JSONArray

class EventListCallback(private val listener: EventListListener) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        if (succeeded && (responseString.length > 0)) {
            val filteredEvents = JSONArray()
            try {
                val origEvents: JSONArray = JSONArray(responseString)
                for (i in 0..<origEvents.length()) {
                    // Entries that are not JSON objects give null here and are skipped.
                    val event = origEvents.optJSONObject(i)
                    if (event != null) {
                        // Example: allow_multiple false with applied_count 2 is dropped, and a
                        // missing applied_count reads as 0, so that event is kept.
                        if (event.optBoolean(
                                "allow_multiple",
                                false
                            ) || (event.optInt("applied_count", 0) == 0)
                        ) {
                            filteredEvents.put(event)
                        }
                    }
                }
            } catch (e: Exception) {
                // A body that is not a JSON array reports failure, not an empty list.
                listener.onSSApiEventList(false, null)
                return
            }
            listener.onSSApiEventList(true, filteredEvents)
            return
        }
        listener.onSSApiEventList(false, null)
    }
}
