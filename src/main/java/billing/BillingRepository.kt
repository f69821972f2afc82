/*
 * Turns the BillingClientLifecycle's suspend calls into membership Results for purchases,
 * restores, product details and consumption. Each task class below is a suspend function of a
 * CoroutineScope that calls one repository method and passes its Result to the params' callback.
 * Any non-OK BillingResult becomes a State through error, and each purchase becomes an
 * IAPReceipt.Google built by receipt.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipt
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.ProductDetailParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership_google.BillingClientLifecycle

/**
 * GoogleBillingManager's work on the BillingClient, run on [scope] by the tasks below: each hands its
 * Result to the params' callback (Success with the receipts or details, or Error with the market's State).
 */
class BillingRepository(val lifecycle: BillingClientLifecycle) {
    /**
     * MainScope runs the tasks on the main dispatcher under a supervisor job, so one failing task
     * does not cancel the others, and they live until the scope is cancelled.
     */
    @JvmField
    val scope: CoroutineScope = MainScope()

    /**
     * Runs the checkout for one sku and keeps the purchase that lists that sku. A non-OK result,
     * or an OK one with no matching purchase, goes to error, where OK falls to the else branch and
     * gives PurchaseUnavailable. A matched purchase that is still pending also gives
     * PurchaseUnavailable.
     */
    suspend fun purchase(params: MarketPurchaseParams.Google, type: String, sku: String): Result<*> {
        val (result, purchases) = lifecycle.purchase(params.activity, type, sku)
        val purchase = purchases?.firstOrNull { sku in it.skus }
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchase == null) return error(result)
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return Result.createStateError(State.PurchaseUnavailable)
        return Result.createSuccess(receipt(purchase, type))
    }

    /**
     * Queries in-app purchases, then subscriptions. The first non-OK query ends the restore with
     * its error and drops what was gathered. Only PURCHASED entries count, and when full is false
     * only those not yet acknowledged.
     */
    suspend fun restore(full: Boolean): Result<*> {
        // Keyed by purchase token so a token seen twice is kept once, in first-seen order: tokens
        // A (inapp), B (subs) and then A again give [A, B], with A typed inapp.
        val receipts = LinkedHashMap<String, IAPReceipt.Google>()
        for (type in listOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS)) {
            val (result, purchases) = lifecycle.purchases(type)
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return error(result)
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && (full || !it.isAcknowledged) }
                .forEach { receipts.putIfAbsent(it.purchaseToken, receipt(it, type)) }
        }
        return Result.createSuccess(receipts.values.toList())
    }

    suspend fun details(params: ProductDetailParams.Google): Result<*> {
        val (result, list) = lifecycle.skuDetails(params.productType, params.productIdForType)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return error(result)
        // An empty list from the market becomes Success with an empty list, not an error.
        return Result.createSuccess(list.map {
            ProductDetail.Google(it.price, it.priceAmountMicros, it.priceCurrencyCode, it.sku, null, it.title, it.type)
        })
    }

    suspend fun consume(product: String): Result<*> {
        // The product is looked up among the owned in-app purchases by sku. With no match, the
        // result is GoogleItemNotOwned and nothing is sent to consume.
        val owned = lifecycle.purchases(BillingClient.SkuType.INAPP).second.firstOrNull { product in it.skus }
            ?: return Result.createStateError(State.GoogleItemNotOwned)
        val result = lifecycle.consume(owned.purchaseToken)
        // On success the callback gets the product id back, not the token.
        return if (result.responseCode == BillingClient.BillingResponseCode.OK) Result.createSuccess(product) else error(result)
    }

    /**
     * The receipt names the purchase by its first sku and leaves the fifth field null.
     */
    private fun receipt(p: Purchase, type: String) =
        IAPReceipt.Google(p.skus.first(), p.purchaseToken, type, p.orderId, null, p.developerPayload)

    /**
     * SERVICE_DISCONNECTED gives GoogleBillingUnavailable, for example. Any code not listed here,
     * OK included, gives PurchaseUnavailable.
     */
    private fun error(result: BillingResult): Result<*> = Result.createStateError(
        when (result.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> State.PurchaseUserCanceled
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> State.ItemAlreadyPurchased
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> State.InvalidItem
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> State.GoogleItemNotOwned
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> State.GoogleBillingUnavailable
            else -> State.PurchaseUnavailable
        }
    )
}

class ConsumeTask(private val repo: BillingRepository, private val params: ConsumeParams.Google, cont: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = params.callback(repo.consume(params.product))
}

class ProductDetailsTask(cont: Continuation<*>?, private val params: ProductDetailParams.Google, private val repo: BillingRepository) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = params.callback(repo.details(params))
}

class SubsPurchaseTask(private val repo: BillingRepository, private val params: MarketPurchaseParams.Google.Subs, cont: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * A subscription checkout with the params' productId as the sku.
     */
    override suspend fun invoke(scope: CoroutineScope) =
        params.callback(repo.purchase(params, BillingClient.SkuType.SUBS, params.productId))
}

class NonConsumePurchaseTask(private val repo: BillingRepository, private val params: MarketPurchaseParams.Google.NonConsume, cont: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * An in-app checkout that uses purchaseInfo as the sku.
     */
    override suspend fun invoke(scope: CoroutineScope) =
        params.callback(repo.purchase(params, BillingClient.SkuType.INAPP, params.purchaseInfo))
}

class FullRestoreTask(private val repo: BillingRepository, private val params: RestoreParams.Google, cont: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * A full restore lists every purchased item, acknowledged or not.
     */
    override suspend fun invoke(scope: CoroutineScope) = params.callback(repo.restore(true))
}

class PartialRestoreTask(private val repo: BillingRepository, private val params: RestoreParams.Google, cont: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * A partial restore lists only purchases not yet acknowledged.
     */
    override suspend fun invoke(scope: CoroutineScope) = params.callback(repo.restore(false))
}
