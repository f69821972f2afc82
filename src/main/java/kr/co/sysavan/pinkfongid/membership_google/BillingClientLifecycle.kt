/*
 * Wraps one BillingClient and turns its callbacks into suspend functions through
 * suspendCancellableCoroutine. skuDetails and purchases call connect first, which resumes at once
 * when the client is ready or else when setup finishes. purchase stores its continuation in
 * pendingPurchase, and onPurchasesUpdated resumes it. The observer's onCreate and onDestroy start
 * and end the connection.
 */
package kr.co.sysavan.pinkfongid.membership_google

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The process's one BillingClient (as in the Play Billing samples' BillingClientLifecycle): connected while the
 * process lives, its callbacks turned into suspend calls.
 */
class BillingClientLifecycle(app: Application) : DefaultLifecycleObserver, PurchasesUpdatedListener {
    /**
     * This object is the listener, so every purchase update arrives in onPurchasesUpdated; the
     * library requires enablePendingPurchases.
     */
    private val client = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build()
    /**
     * The checkout waiting for its purchase update, or null when none is waiting.
     */
    private var pendingPurchase: CancellableContinuation<Pair<BillingResult, List<Purchase>?>>? = null

    override fun onCreate(owner: LifecycleOwner) {
        // Starts the connection early; its results are not used here, since later calls go through
        // connect.
        if (!client.isReady) client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onDestroy(owner: LifecycleOwner) {
        client.endConnection()
    }

    /**
     * Resumes with an OK result at once when the client is ready, and otherwise with the setup
     * result.
     */
    private suspend fun connect(): BillingResult = suspendCancellableCoroutine { c ->
        if (client.isReady) c.resume(ok()) else client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) = c.resume(billingResult)
            override fun onBillingServiceDisconnected() {}
        })
    }

    suspend fun skuDetails(type: String, skus: List<String>): Pair<BillingResult, List<SkuDetails>> {
        connect()
        return suspendCancellableCoroutine { c ->
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()) { r, list ->
                c.resume(r to (list ?: emptyList()))
            }
        }
    }

    /** The checkout of one product; the result and the purchases it made. */
    suspend fun purchase(activity: Activity, type: String, sku: String): Pair<BillingResult, List<Purchase>?> {
        // With no details for the sku, the result is ITEM_UNAVAILABLE with no purchases, which
        // BillingRepository maps to InvalidItem.
        val details = skuDetails(type, listOf(sku)).second.firstOrNull()
            ?: return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                .setDebugMessage("no product $sku").build() to null
        return suspendCancellableCoroutine { c ->
            pendingPurchase = c
            val launched = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
            // A launch that fails sends no update, so the continuation is cleared and resumed here
            // with the launch result.
            if (launched.responseCode != BillingClient.BillingResponseCode.OK) {
                pendingPurchase = null
                c.resume(launched to null)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // An update that arrives with no checkout waiting is dropped.
        val c = pendingPurchase ?: return
        // Cleared before resuming, so a later update cannot resume the same continuation twice,
        // which would throw.
        pendingPurchase = null
        c.resume(billingResult to purchases)
    }

    suspend fun purchases(type: String): Pair<BillingResult, List<Purchase>> {
        connect()
        return suspendCancellableCoroutine { c -> client.queryPurchasesAsync(type) { r, list -> c.resume(r to list) } }
    }

    suspend fun consume(token: String): BillingResult = suspendCancellableCoroutine { c ->
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build()) { r, _ -> c.resume(r) }
    }

    suspend fun acknowledge(token: String): BillingResult = suspendCancellableCoroutine { c ->
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()) { c.resume(it) }
    }

    /**
     * The OK result that connect returns when the client is already ready.
     */
    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    companion object {
        @JvmField
        val LOCK = Any()

        @JvmField
        @Volatile
        var instance: BillingClientLifecycle? = null
    }
}
