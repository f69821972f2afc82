/*
 * Turns a raw response into a counter-detail get result, passing the stored key back so the
 * listener can tell which request answered.
 */
package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.CounterDetailGetListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener

class CounterDetailGetCallback(
    private val listener: CounterDetailGetListener,
    private val key: String
) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        // A successful request with an empty body still counts as failure, with null data.
        if (succeeded && (responseString.length > 0)) {
            listener.onSSApiCounterDetailGet(true, key, responseString)
        } else {
            listener.onSSApiCounterDetailGet(false, key, null)
        }
    }
}
