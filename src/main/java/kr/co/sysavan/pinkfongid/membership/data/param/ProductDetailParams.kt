/*
 * Carries the skus to look up and their type. ProductsDetailsTask sends them in one market query
 * and passes the mapped details to the callback.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import kr.co.sysavan.pinkfongid.membership.data.Result

/** The market's details (price, title) of products; the callback gets Result.Success(List<ProductDetail>). */
sealed class ProductDetailParams(val callback: (Result<*>) -> Unit) {
    /**
     * Every id in productIdForType is queried under the single productType, such as "subs" or
     * "inapp", so mixed types need separate params.
     */
    class Google(val productIdForType: List<String>, val productType: String, callback: (Result<*>) -> Unit) :
        ProductDetailParams(callback) {
        class Builder {
            var productIdForType: List<String> = emptyList()
            var productType: String = ""
            var callback: (Result<*>) -> Unit = {}
            fun build() = Google(productIdForType, productType, callback)
        }
    }
}
