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
        if (succeeded && (responseString.length > 0)) {
            try {
                jres = JSONObject(responseString)
                if (jres.optBoolean("success", false)) {
                    val jdata = jres.getJSONObject(key)
                    val tag = jres.optString("_tag", "")
                    listener.onSSApiPlayerSetMetaExtension(true, jdata.toString(), tag)
                    return
                }
            } catch (e: Exception) {
                // ignored
            }
        }
        listener.onSSApiPlayerSetMetaExtension(false, null, errorTag)
    }
}
