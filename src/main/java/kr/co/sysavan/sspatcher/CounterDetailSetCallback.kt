/*
 * Turns a raw response into a counter-detail set result, returning the constructor's key with it
 * so the listener can match the answer to its request.
 */
package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.CounterDetailSetListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener

class CounterDetailSetCallback(
    private val listener: CounterDetailSetListener,
    private val key: String
) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        // An empty body fails even when the request succeeded, and null is sent as data.
        if (succeeded && (responseString.length > 0)) {
            listener.onSSApiCounterDetailSet(true, key, responseString)
        } else {
            listener.onSSApiCounterDetailSet(false, key, null)
        }
    }
}
