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
            } catch (e: Exception) {
                // ignored
            }
            if (jres != null) {
                listener.onSSApiPlayerGetMetaByConnectId(true, jres.toString(), jres.optString("_tag", ""))
                return
            }
        }
        listener.onSSApiPlayerGetMetaByConnectId(false, null, errorTag)
    }
}
