/*
 * The game's purchase request: the product, a subclass per market and Google product kind, and the
 * callback for the result. Subs alone carries an old receipt, and each Google kind is built from
 * its own Builder's fields.
 */
package kr.co.sysavan.pinkfongid.membership.data.param

import android.app.Activity
import kr.co.sysavan.pinkfongid.membership.data.OldReceipt
import kr.co.sysavan.pinkfongid.membership.data.Result

/** What the game asks to buy: the product, on which market, and where its result goes. */
sealed class PurchaseParams(val product: String, val callback: (Result<*>) -> Unit) {
    /**
     * Another name for product.
     */
    val productId: String get() = product

    sealed class Google(val activity: Activity, product: String, callback: (Result<*>) -> Unit) :
        PurchaseParams(product, callback) {
        /**
         * Only Subs overrides this, so every in-app request has no old receipt.
         */
        open val oldReceipt: OldReceipt.Google? get() = null

        sealed class GoogleInApp(activity: Activity, product: String, callback: (Result<*>) -> Unit) :
            Google(activity, product, callback)

        /**
         * The builder's product defaults to empty and its callback to a no-op.
         */
        class NonConsume(builder: Builder) : GoogleInApp(builder.activity, builder.product, builder.callback) {
            class Builder(val activity: Activity) {
                var product: String = ""
                var callback: (Result<*>) -> Unit = {}
            }
        }

        class Subs(builder: Builder) : Google(builder.activity, builder.product, builder.callback) {
            override val oldReceipt: OldReceipt.Google? = builder.oldReceipt

            class Builder(val activity: Activity) {
                var product: String = ""
                var oldReceipt: OldReceipt.Google? = null
                var callback: (Result<*>) -> Unit = {}
            }
        }
    }

    class Amazon(product: String, callback: (Result<*>) -> Unit) : PurchaseParams(product, callback)
}
