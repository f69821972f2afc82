package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.PlayerClearMetaListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener

class PlayerClearMetaCallback(
    private val listener: PlayerClearMetaListener,
    private val tag: String
) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        // Reports success whatever the response holds; the 'success' field is not checked.
        if (succeeded && (responseString.length > 0)) {
        }
        // The transport flag passes straight through, so even an empty body reports success when
        // succeeded is true.
        listener.onSSApiPlayerClearMeta(succeeded, tag)
    }
}
