/*
 * Holds the checkout requests that the billing tasks take: the activity that shows the checkout,
 * the sku and the callback. Subs goes to SubsPurchaseTask as a subscription, and NonConsume goes
 * to NonConsumePurchaseTask as an in-app product.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.OldReceipt
import kr.co.sysavan.pinkfongid.membership.data.Result

/** A purchase as the market's billing manager takes it; the callback gets Result.Success(the purchase). */
sealed class MarketPurchaseParams(val callback: (Result<*>) -> Unit) {
    sealed class Google(val activity: Activity, callback: (Result<*>) -> Unit) : MarketPurchaseParams(callback) {
        class Subs(activity: Activity, val productId: String, val oldReceipt: OldReceipt.Google?, callback: (Result<*>) -> Unit) :
            Google(activity, callback) {
            class Builder(val activity: Activity) {
                /**
                 * The builder defaults to an empty product id, no old receipt and a no-op callback
                 * until the caller sets them.
                 */
                var productId: String = ""
                var oldReceipt: OldReceipt.Google? = null
                var callback: (Result<*>) -> Unit = {}
                fun build() = Subs(activity, productId, oldReceipt, callback)
            }
        }

        class NonConsume(activity: Activity, val purchaseInfo: String, callback: (Result<*>) -> Unit) : Google(activity, callback) {
            class Builder(val activity: Activity) {
                /**
                 * purchaseInfo is the in-app sku that the checkout buys, empty until it is set.
                 */
                var purchaseInfo: String = ""
                var callback: (Result<*>) -> Unit = {}
                fun build() = NonConsume(activity, purchaseInfo, callback)
            }
        }
    }
}
