/*
 * Bridges the membership data layer to the Google billing manager by turning each callback-based
 * market call into a suspending call that returns a Result. Each method builds a Google params
 * object through its builder, sets a callback that resumes the suspended coroutine with the
 * manager's result, and hands the params to the injected manager. That manager is cast to
 * GoogleBillingManager in every method, so it must be that type. Most methods turn any thrown
 * exception into an HttpRequestTimeout state error, but purchaseSubs lets exceptions reach the
 * caller.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.market

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.ConsumeParams
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.ProductDetailParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.request.ProductDetailRequest
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership_google.GoogleBillingManager
import kr.co.sysavan.sscore.Logger

import billing.Def
import market.MarketManager

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class GoogleMarketRemoteImpl(
    private val marketManager: MarketManager
) : MarketRemote {

    override suspend fun getProductDetails(request: Request): Result<*> {
        // This check runs before the try block, so a request that is not a Google product-detail
        // request throws IllegalArgumentException to the caller instead of becoming a state error.
        require(request is ProductDetailRequest.Google)
        return try {
            // Logging is wrapped in runCatching so that a failing logger can neither abort the
            // request nor send it into the catch branch.
            runCatching { Logger.getLogger("Membership").debug("[Load product details] start", null) }
            // The coroutine stays suspended until the callback calls resume; the manager must call
            // the callback exactly once, because a second resume on the same continuation throws.
            suspendCancellableCoroutine {
                val params = ProductDetailParams.Google.Builder()
                    .apply {
                        productIdForType = request.productList
                        productType = request.type
                        callback = { result ->
                            runCatching { Logger.getLogger("Membership").debug("[Load product details] result : $result", null) }
                            it.resume(result)
                        }
                    }
                    .build()
                (marketManager as GoogleBillingManager).queryProductDetails(params)
            }
        } catch (e: Exception) {
            // Any exception ends up here, including the CancellationException thrown when the
            // calling coroutine is cancelled while suspended. Whatever the cause, it is reported
            // as HttpRequestTimeout.
            e.printStackTrace()
            runCatching { Logger.getLogger("Membership").debug("[Load product details] time out! ${Def.DEF_TIME_OUT}", null) }
            Result.createStateError(State.HttpRequestTimeout)
        }
    }

    /**
     * Takes no input; the restore params carry only the result callback.
     */
    override suspend fun restore(): Result<*> {
        return try {
            runCatching { Logger.getLogger("Membership").debug("[Restore from market] start", null) }
            suspendCancellableCoroutine {
                val params = RestoreParams.Google.Builder()
                    .apply {
                        callback = { result ->
                            runCatching { Logger.getLogger("Membership").debug("[Restore from market] result :$result", null) }
                            it.resume(result)
                        }
                    }
                    .build()
                (marketManager as GoogleBillingManager).restore(params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { Logger.getLogger("Membership").debug("[Restore from market] time out! ${Def.DEF_TIME_OUT}", null) }
            Result.createStateError(State.HttpRequestTimeout)
        }
    }

    override suspend fun purchaseItem(params: PurchaseParams): Result<*> {
        // Only GoogleInApp params pass this check, and of those only the NonConsume variant is
        // routed below.
        require(params is PurchaseParams.Google.GoogleInApp)
        return when (params) {
            is PurchaseParams.Google.NonConsume -> purchaseNonConsume(params)
            else -> TODO()
        }
    }

    /**
     * This method is public, so callers can reach it directly without going through the check in
     * purchaseItem.
     */
    suspend fun purchaseNonConsume(params: PurchaseParams.Google.NonConsume): Result<*> {
        return try {
            runCatching { Logger.getLogger("Membership").debug("[Purchase nc-item] start", null) }
            suspendCancellableCoroutine {
                // The caller's activity goes to the builder, and the product id is set as
                // purchaseInfo.
                val purchaseParams = MarketPurchaseParams.Google.NonConsume.Builder(params.activity)
                    .apply {
                        purchaseInfo = params.productId
                        callback = { result ->
                            runCatching { Logger.getLogger("Membership").debug("[Purchase nc-item] result : $result", null) }
                            it.resume(result)
                        }
                    }
                    .build()
                (marketManager as GoogleBillingManager).purchase(purchaseParams)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { Logger.getLogger("Membership").debug("[Purchase nc-item] time out! ${Def.DEF_TIME_OUT}", null) }
            Result.createStateError(State.HttpRequestTimeout)
        }
    }

    override suspend fun consume(product: String): Result<*> {
        return try {
            // The product string appears in both the start and result log lines, so entries for
            // concurrent consumes can be matched up.
            runCatching { Logger.getLogger("Membership").debug("[Consume] $product start", null) }
            suspendCancellableCoroutine {
                val params = ConsumeParams.Google.Builder(product).apply {
                    callback = { result ->
                        runCatching { Logger.getLogger("Membership").debug("[Consume] $product result : $result", null) }
                        it.resume(result)
                    }
                }.build()

                (marketManager as GoogleBillingManager).consume(params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { Logger.getLogger("Membership").debug("[Consume] time out! ${Def.DEF_TIME_OUT}", null) }
            Result.createStateError(State.HttpRequestTimeout)
        }
    }

    override suspend fun purchaseSubs(params: PurchaseParams): Result<*> {
        require(params is PurchaseParams.Google.Subs)
        runCatching { Logger.getLogger("Membership").debug("[Purchase subs] start", null) }
        // Unlike the other methods, this call has no try/catch. Cancellation and any exception
        // from the cast or from the manager propagate to the caller rather than becoming an
        // HttpRequestTimeout result.
        return suspendCancellableCoroutine {
            val subsParams = MarketPurchaseParams.Google.Subs.Builder(params.activity)
                .apply {
                    productId = params.productId
                    // The previous subscription receipt from the caller's params is forwarded
                    // unchanged, together with the new product id.
                    oldReceipt = params.oldReceipt
                    callback = { result ->
                        runCatching { Logger.getLogger("Membership").debug("[Purchase subs] result :$result", null) }
                        it.resume(result)
                    }
                }.build()
            (marketManager as GoogleBillingManager).purchase(subsParams)
        }
    }
}
