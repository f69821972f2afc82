/*
 * Reads the JSON reply to a payment send and tells the listener only whether the server answered
 * with success true.
 */
package kr.co.sysavan.sspatcher

import kr.co.sysavan.sspatcher.SSApi.KakaoPaymentListener
import kr.co.sysavan.sspatcher.SSApi.ResponseListener
import org.json.JSONObject

class SendPaymentCallback(private val listener: KakaoPaymentListener) : ResponseListener {
    override fun onResponse(succeeded: Boolean, responseString: String) {
        var jres: JSONObject? = null
        if (succeeded && (responseString.length > 0)) {
            try {
                // Unparseable text leaves jres null. That case, and a missing or false 'success',
                // both reach the single failure call at the end.
                jres = JSONObject(responseString)
            } catch (e: Exception) {
                // ignored
            }
            if (jres != null && jres.optBoolean("success", false)) {
                listener.onSSApiConnectkakaoSendPayment(true)
                return
            }
        }
        listener.onSSApiConnectkakaoSendPayment(false)
    }
}
