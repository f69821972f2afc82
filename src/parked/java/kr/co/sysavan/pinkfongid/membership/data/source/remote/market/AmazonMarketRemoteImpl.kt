/*
 * Implements MarketRemote for the Amazon store by turning callback-based market manager calls into
 * suspending calls. Each method builds Amazon-specific params whose callback resumes the suspended
 * coroutine with the result. The manager is cast to GoogleBillingManager for each request. A
 * failed cast or any other exception is caught and returned as an error Result.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.market

import billing.MarketManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.param.MarketPurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.ProductDetailParams
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.param.RestoreParams
import kr.co.sysavan.pinkfongid.membership.data.request.ProductDetailRequest
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership_google.GoogleBillingManager

class AmazonMarketRemoteImpl(
    private val marketManager: MarketManager
) : MarketRemote {
    override suspend fun <T : Request> getProductDetails(request: T): Result<*> {
        // This check sits outside the try, so a request of another type throws
        // IllegalArgumentException to the caller rather than becoming a Result.
        require(request is ProductDetailRequest.Amazon)

        return try {
            suspendCancellableCoroutine {
                val params = ProductDetailParams.Amazon.Builder().also { builder ->
                    builder.productList = request.productList
                    // The continuation can resume only once, so the manager must invoke this
                    // callback a single time.
                    builder.callback = { result ->
                        it.resume(result)
                    }
                }.build()
                (marketManager as GoogleBillingManager).queryProductDetails(params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.fromException(e)
        }
    }

    override suspend fun restore(): Result<*> {
        return try {
            suspendCancellableCoroutine {
                val params = RestoreParams.Amazon.Builder()
                    .callback { res ->
                        it.resume(res)
                    }
                    .reset()
                    .build()
                (marketManager as GoogleBillingManager).restore(params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure is reported as a request timeout, whatever its cause.
            Result.createStateError(State.HttpRequestTimeout)
        }
    }

    override suspend fun purchaseItem(param: PurchaseParams): Result<*> {
        return purchaseInternal(param)
    }

    override suspend fun acknowledgePurchase(token: String): Result<*> {
        // No acknowledgement happens for this market, and the manager is not called. The result is
        // always UnknownError.
        return Result.createStateError(State.UnknownError)
    }

    override suspend fun restorePurchase(param: PurchaseParams): Result<*> {
        // Restoring a purchase uses the same flow as a new purchase.
        return purchaseInternal(param)
    }

    suspend fun purchaseInternal(param: PurchaseParams): Result<*> {
        return try {
            suspendCancellableCoroutine {
                // Only the product is forwarded from the purchase params.
                val newParams = MarketPurchaseParams.Amazon(param.product) { result ->
                    it.resume(result)
                }
                (marketManager as GoogleBillingManager).purchase(newParams)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.fromException(e)
        }
    }
}
