/*
 * Reports whether a player-meta write succeeded, judged by the reply's 'success' flag and not by
 * the HTTP result alone.
 */
package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.PlayerSetMetaListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener
import org.json.JSONObject

class SetMetaCallback(private val listener: PlayerSetMetaListener) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        var jres: JSONObject? = null
        if (succeeded && (responseString.length > 0)) {
            try {
                jres = JSONObject(responseString)
            } catch (e: Exception) {
                // ignored
            }
            // A failed request, an empty body, non-JSON text, or a success value other than true
            // all reach the failure call below.
            if (jres != null && jres.optBoolean("success", false)) {
                listener.onSSApiPlayerSetMeta(true)
                return
            }
        }
        listener.onSSApiPlayerSetMeta(false)
    }
}
