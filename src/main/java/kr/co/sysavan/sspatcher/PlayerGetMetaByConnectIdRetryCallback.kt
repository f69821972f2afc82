package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.PlayerMetaByConnectIdListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener
import org.json.JSONObject

class PlayerGetMetaByConnectIdRetryCallback(
    private val listener: PlayerMetaByConnectIdListener,
    private val errorTag: String
) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        var jres: JSONObject? = null
        if (succeeded && (responseString.length > 0)) {
            try {
                jres = JSONObject(responseString)
                val tag = jres.optString("_tag", "")
                listener.onSSApiPlayerGetMetaByConnectId(true, jres.toString(), tag)
                return
            } catch (e: Exception) {
                // ignored
            }
        }
        listener.onSSApiPlayerGetMetaByConnectId(false, null, errorTag)
    }
}
