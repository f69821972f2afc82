/*
 * Checks a meta-extension write reply and gives the listener the JSON object stored under the
 * constructor's key, along with the reply's _tag.
 */
package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.PlayerSetMetaExtensionListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener
import org.json.JSONObject

class SetMetaExtensionCallback(
    private val key: String,
    private val listener: PlayerSetMetaExtensionListener,
    private val errorTag: String
) : ResponseListener {

    override fun onResponse(succeeded: Boolean, responseString: String) {
        var jres: JSONObject? = null
        var jdata: JSONObject? = null
        if (succeeded && (responseString.length > 0)) {
            try {
                jres = JSONObject(responseString)
                if (jres.optBoolean("success", false)) {
                    // getJSONObject throws when key is absent or its value is not an object. jdata
                    // then stays null, so the reply fails even with success true.
                    jdata = jres.getJSONObject(key)
                }
            } catch (e: Exception) {
                // ignored
            }
            if (jres != null && jdata != null) {
                listener.onSSApiPlayerSetMetaExtension(true, jdata.toString(), jres.optString("_tag", ""))
                return
            }
        }
        // Failures report the errorTag given at construction, not any tag from the reply.
        listener.onSSApiPlayerSetMetaExtension(false, null, errorTag)
    }
}
