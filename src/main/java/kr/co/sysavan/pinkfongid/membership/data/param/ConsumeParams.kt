/*
 * Carries the product id to consume and the callback for its Result, which ConsumeTask fills with
 * Success(product id) or an error State. The builder's callback defaults to a no-op.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import kr.co.sysavan.pinkfongid.membership.data.Result

/** A consumable purchase used up at the market. */
sealed class ConsumeParams(val callback: (Result<*>) -> Unit) {
    class Google(val product: String, callback: (Result<*>) -> Unit) : ConsumeParams(callback) {
        class Builder(val product: String) {
            var callback: (Result<*>) -> Unit = {}
            fun build() = Google(product, callback)
        }
    }
}
