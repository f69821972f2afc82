/*
 * Wraps a Play Billing client for in-app products. startSetup connects first. After that,
 * queryInventoryAsync lists owned purchases and, when asked, product details, and
 * launchPurchaseFlow looks a product up before opening Play's flow. The flow's answer comes back
 * through onPurchasesUpdated, which gives it to the single listener saved by the latest launch.
 * Every purchase handed to a caller, from the inventory or the flow, has passed verify;
 * acknowledge and consumeAsync then settle it by its token.
 */
package kr.co.sysavan.ssiap.billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import kr.co.sysavan.sspatcher.Logger

// The Google store's wrapper around Play Billing (in the manner of the IabHelper samples): setup, the products and
// owned purchases, the purchase flow, acknowledge and consume. A purchase counts only when its signature matches
// the app's public key.
class BillingHelper(context: Context, private val base64PublicKey: String) : PurchasesUpdatedListener {
    interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: BillingResult)
    }

    interface InventoryQueryListener {
        fun onQueryInventoryFinished(result: BillingResult, inv: Inventory)
    }

    interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: BillingResult, purchase: Purchase?)
    }

    interface OnConsumeFinishedListener {
        fun onConsumeFinished(result: BillingResult)
    }

    /**
     * The client uses the application context, and this helper receives every purchase update it
     * reports.
     */
    private val client = BillingClient.newBuilder(context.applicationContext).setListener(this).enablePendingPurchases().build()
    /**
     * Holds the listener of the flow in progress. It is set just before launch and cleared when
     * the result arrives or the launch fails, so each result reaches one caller.
     */
    private var purchaseListener: OnIabPurchaseFinishedListener? = null

    fun startSetup(listener: OnIabSetupFinishedListener) {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: com.android.billingclient.api.BillingResult) {
                listener.onIabSetupFinished(BillingResult(billingResult))
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun dispose() {
        client.endConnection()
    }

    private fun skuParams(skus: List<String>) =
        SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build()

    fun queryInventoryAsync(querySkuDetails: Boolean, skus: List<String>, listener: InventoryQueryListener) {
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            val inv = Inventory()
            for (p in purchases) {
                // Only purchases in the PURCHASED state with a valid signature go into the
                // inventory, so pending purchases are left out.
                if (p.purchaseState == Purchase.PurchaseState.PURCHASED && verify(p)) {
                    inv.purchases.add(p)
                }
            }
            // Stops with the purchases alone when the purchase query failed, details were not
            // asked for, or the list is empty; the result reported is then the purchase query's
            // own.
            if (result.responseCode != BillingClient.BillingResponseCode.OK || !querySkuDetails || skus.isEmpty()) {
                listener.onQueryInventoryFinished(BillingResult(result), inv)
                return@queryPurchasesAsync
            }
            // Otherwise the details query's result is reported, together with the purchases
            // already gathered; a null details list leaves skuDetails empty.
            client.querySkuDetailsAsync(skuParams(skus)) { detailsResult, details ->
                details?.forEach { inv.skuDetails[it.sku] = it }
                listener.onQueryInventoryFinished(BillingResult(detailsResult), inv)
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity, sku: String, listener: OnIabPurchaseFinishedListener) {
        client.querySkuDetailsAsync(skuParams(listOf(sku))) { result, details ->
            val skuDetails = details?.firstOrNull()
            // A failed lookup or an unknown sku is reported as ITEM_UNAVAILABLE with the sku in
            // the message, and no flow starts.
            if (result.responseCode != BillingClient.BillingResponseCode.OK || skuDetails == null) {
                listener.onIabPurchaseFinished(BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "no product $sku"), null)
                return@querySkuDetailsAsync
            }
            // Saved before launch because onPurchasesUpdated reads it. If the launch fails, it is
            // cleared and the caller gets the launch's own result.
            purchaseListener = listener
            val launched = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
            if (launched.responseCode != BillingClient.BillingResponseCode.OK) {
                purchaseListener = null
                listener.onIabPurchaseFinished(BillingResult(launched), null)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: com.android.billingclient.api.BillingResult, purchases: List<Purchase>?) {
        // Updates with no flow waiting are dropped. The listener is cleared before it is called,
        // so a second update cannot reach it.
        val listener = purchaseListener ?: return
        purchaseListener = null
        // Only the first purchase in the update is looked at.
        val purchase = purchases?.firstOrNull()
        val result = BillingResult(billingResult)
        // Checked in order. A failure or an empty update passes the store's result on; a purchase
        // that is not yet PURCHASED becomes ERROR "pending"; a bad signature becomes
        // VERIFICATION_FAILED. Only after all three checks does the caller get the purchase.
        when {
            !result.isSuccess() || purchase == null -> listener.onIabPurchaseFinished(result, null)
            purchase.purchaseState != Purchase.PurchaseState.PURCHASED ->
                listener.onIabPurchaseFinished(BillingResult(BillingClient.BillingResponseCode.ERROR, "pending"), null)
            !verify(purchase) -> listener.onIabPurchaseFinished(BillingResult(BillingResult.VERIFICATION_FAILED, "signature"), null)
            else -> listener.onIabPurchaseFinished(result, purchase)
        }
    }

    /**
     * The outcome is only logged; no caller is told of it.
     */
    fun acknowledge(purchaseToken: String) {
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()) {
            Logger.debug("GoogleStoreV3", "acknowledge: ${it.responseCode}")
        }
    }

    fun consumeAsync(purchaseToken: String, listener: OnConsumeFinishedListener) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()) { result, _ ->
            listener.onConsumeFinished(BillingResult(result))
        }
    }

    // The purchase data is signed with the app's private key (Google's); it is checked against the public one
    private fun verify(purchase: Purchase): Boolean {
        // A missing key or signature fails at once, before any decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(purchase.signature)) {
            Logger.debug("GoogleStoreV3", "Purchase verification failed: missing data.")
            return false
        }
        return try {
            // The key is Base64 X.509 data, and the signature must cover the exact bytes of
            // originalJson.
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            val sig = Signature.getInstance("SHA1withRSA")
            sig.initVerify(key)
            sig.update(purchase.originalJson.toByteArray())
            sig.verify(Base64.decode(purchase.signature, Base64.DEFAULT))
        } catch (e: Exception) {
            Logger.error("GoogleStoreV3", "Purchase verification failed", e)
            false
        }
    }
}
