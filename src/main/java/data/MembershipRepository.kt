/*
 * Fetches the interactive product page and attaches the market's product details to it. It also
 * runs market purchases and restores, and registers each resulting receipt with the membership
 * remote, whose answer replaces the cached owned items and offline expiry date. Every step returns
 * early with the failing Result, cast to the caller's type, so a later step runs only after the
 * earlier one succeeded. AuthState decides whether a request carries the access token or the
 * cached rgToken.
 */
package data

import kr.co.sysavan.cocos2dx.common.AuthState
import kr.co.sysavan.pinkfongid.membership.data.Headers
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipt
import kr.co.sysavan.pinkfongid.membership.data.IAPReceiptData
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.InApp
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem
import kr.co.sysavan.pinkfongid.membership.data.OwnedItemKt
import kr.co.sysavan.pinkfongid.membership.data.Product
import kr.co.sysavan.pinkfongid.membership.data.ProductDetail
import kr.co.sysavan.pinkfongid.membership.data.ProductKt
import kr.co.sysavan.pinkfongid.membership.data.ProductPage
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.State
import kr.co.sysavan.pinkfongid.membership.data.Token
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams
import kr.co.sysavan.pinkfongid.membership.data.request.ProductDetailRequest
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.OwnedItemRequest
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.ReceiptRequest
import kr.co.sysavan.pinkfongid.membership.data.response.OwnedItemResponse
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse
import kr.co.sysavan.pinkfongid.membership.data.source.local.membership.MembershipCache
import kr.co.sysavan.pinkfongid.membership.data.source.local.product.ProductCache
import kr.co.sysavan.pinkfongid.membership.data.source.remote.market.MarketRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.MembershipRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote

/**
 * The membership's data: the market's purchases registered with the membership server, the owned items it
 * answers kept in the cache, and the product page. A market purchase counts only once the server took its receipt.
 */
@Suppress("UNCHECKED_CAST")
class MembershipRepository(
    private val membershipCache: MembershipCache,
    private val productCache: ProductCache,
    private val membershipRemote: MembershipRemote,
    private val productRemote: ProductRemote,
    marketRemote: () -> MarketRemote
) {
    /**
     * Built by the supplied function on first access and reused afterwards; getOwnedSkus and a
     * page without products never trigger it.
     */
    private val market by lazy(marketRemote)

    /** owned items kept in the cache (MembershipCacheImpl), no network */
    fun getOwnedSkus(): List<OwnedItem> = membershipCache.ownedItems ?: emptyList()

    /** the interactive product page from GET /api/v3/products, with the market's product details attached */
    suspend fun getProductPage(): Result<ProductPage.Interactive> {
        // A signed-in user is sent with an SSO token; otherwise the cached rgToken is sent, which
        // may still be null if no registration has stored one.
        val token = if (AuthState.isAuthorized()) Token(Token.SSO, AuthState.accessToken) else Token(Token.RG, membershipCache.rgToken)
        val response = productRemote.getPage(ProductRequest(token, productCache.isPreLiveMode))
        // A failed Result carries no page, so it is passed back unchanged under the narrower type.
        if (response !is Result.Success<*>) return response as Result<ProductPage.Interactive>
        val page = (response.data as ProductPageResponse.Interactive).productPage
        val products = page.products as List<Product>?
        if (!products.isNullOrEmpty()) {
            val ids = ProductKt.collectInAppProductIds(products) as List<String>
            val details = ArrayList<ProductDetail>()
            // The same id list is looked up once per InApp.GoogleType. A lookup that fails is
            // skipped, so the page is still returned, with fewer details attached.
            for (type in InApp.GoogleType.values()) {
                val found = market.getProductDetails(ProductDetailRequest.Google(type.value, ids))
                if (found is Result.Success<*>) details += found.data as List<ProductDetail>
            }
            ProductKt.attachDetails(products, details)
        }
        return Result.createSuccess(page)
    }

    /** the market purchase, then the receipt registered with the membership server, the owned items cached */
    suspend fun purchase(params: PurchaseParams): Result<String> {
        // Subscription params go through purchaseSubs; all other params go through purchaseItem.
        val bought = if (params is PurchaseParams.Google.Subs) market.purchaseSubs(params) else market.purchaseItem(params)
        if (bought !is Result.Success<*>) return bought as Result<String>
        // The purchase counts only once it is registered. If registration fails, its error is
        // returned and the cache is not updated.
        val registered = register(listOf(bought.data as IAPReceipt.Google))
        if (registered !is Result.Success<*>) return registered as Result<String>
        // Success carries the product id taken from params, not anything the server answered.
        return Result.createSuccess(params.productId)
    }

    /** the market's purchases restored, registered, owned items fetched and cached: the owned sku groups */
    suspend fun sync(): Result<List<String>> {
        val restored = market.restore()
        if (restored !is Result.Success<*>) return restored as Result<List<String>>
        val receipts = restored.data as List<IAPReceipt.Google>
        // An empty restore skips registration but still refreshes the owned items below.
        if (receipts.isNotEmpty()) {
            val registered = register(receipts)
            if (registered !is Result.Success<*>) return registered as Result<List<String>>
        }
        val signedIn = AuthState.isAuthorized()
        val rgToken = membershipCache.rgToken
        // With neither a sign-in nor an rgToken there is no one to ask for, so the cache is left
        // as it is.
        if (signedIn || rgToken != null) {
            // Only one identity is sent: the access token in Headers when signed in, otherwise the
            // rgToken.
            val request = OwnedItemRequest(Headers(if (signedIn) AuthState.accessToken else null), if (signedIn) null else rgToken, 0)
            val owned = membershipRemote.getOwnedItems(request)
            if (owned !is Result.Success<*>) return owned as Result<List<String>>
            val response = owned.data as OwnedItemResponse
            membershipCache.setOfflineExpiresDate(response.offlineExpiresDate)
            // A null ownedItems list empties the cache rather than keeping the old items.
            membershipCache.setOwnedItems(ArrayList(response.ownedItems ?: emptyList()))
        }
        // Computed from the cache, so a sync that skipped the owned-items query still reports the
        // earlier cached items.
        return Result.createSuccess(OwnedItemKt.toSkuGroups(getOwnedSkus()) as List<String>)
    }

    /**
     * Used by both purchase and sync. It sends all receipts in one request and, on success,
     * updates the rgToken, offline expiry and owned items in the cache.
     */
    private suspend fun register(receipts: List<IAPReceipt.Google>): Result<*> {
        val signedIn = AuthState.isAuthorized()
        val body = IAPReceipts.Google(IAPReceiptData.Google(receipts))
        val registered = membershipRemote.requestOwnedItems(ReceiptRequest(Headers(if (signedIn) AuthState.accessToken else null), body, signedIn))
        if (registered !is Result.Success<*>) return registered
        val response = registered.data as RegisterResponse
        // A transport success whose body says false becomes a ServerError state error, and the
        // cache is left untouched.
        if (!response.result) return Result.createStateError(State.ServerError)
        // A missing rgToken in the answer keeps the one already cached.
        response.rgToken?.let { membershipCache.rgToken = it }
        membershipCache.setOfflineExpiresDate(response.offlineExpiresDate)
        membershipCache.setOwnedItems(ArrayList(response.ownedItems ?: emptyList()))
        // Callers only test this for success, so the raw Result is returned untyped.
        return registered
    }
}
