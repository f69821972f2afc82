/*
 * Passes a player-meta response body to the listener unparsed. A failed request or an empty body
 * is reported as false with null.
 */
package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.PlayerMetaListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener

class PlayerGetMetaCallback(private val listener: PlayerMetaListener) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        if (succeeded && (responseString.length > 0)) {
            listener.onSSApiPlayerGetMeta(true, responseString)
        } else {
            listener.onSSApiPlayerGetMeta(false, null)
        }
    }
}
