package kr.co.sysavan.ssiap.billing

import com.android.billingclient.api.BillingClient

// The answer of a BillingHelper call: Play Billing's response code and message
class BillingResult(val response: Int, val message: String) {
    internal constructor(result: com.android.billingclient.api.BillingResult) : this(result.responseCode, result.debugMessage)

    fun isSuccess(): Boolean = response == BillingClient.BillingResponseCode.OK

    override fun toString(): String = "BillingResult: $response $message"

    companion object {
        // the purchase's signature does not match the app's public key
        const val VERIFICATION_FAILED = -1003
    }
}
