/*
 * Handles the negative button of the order confirmation dialog. It queues a pay_btn_cancel log
 * event with the item's uid and a timestamp. It then reports ERROR_PURCHASE_CANCEL to the purchase
 * manager, which it reaches through the state runnable.
 */
package kr.co.sysavan.ssiap

import android.content.DialogInterface
import kr.co.sysavan.ssiap.PurchaseManager.CheckoutItem
import kr.co.sysavan.sspatcher.Logger
import kr.co.sysavan.sspatcher.WebLogClient
import org.json.JSONException
import org.json.JSONObject

internal class PayCancelClickListener(
    ignored: String,
    private val checkoutItem: CheckoutItem,
    private val stateRunnable: PurchaseStateRunnable
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        try {
            JSONObject().apply {
                put("event", "pay_btn_cancel")
                put("uid", checkoutItem.itemUid)
                put("time", WebLogClient.timestamp)
                WebLogClient.getInstance().enqueue(toString())
            }
        } catch (e1: JSONException) {
            // A JSONException only skips the log event, and execution still reaches the cancel
            // report below.
            Logger.error("PurchaseManager", "", e1)
        }
        // the order is called off: the caller hears a cancel, and its answer closes the store activity
        stateRunnable.purchaseManager.onStoreResult(PurchaseManager.ResultCode.ERROR_PURCHASE_CANCEL, "")
    }
}
