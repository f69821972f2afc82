/*
 * Handles the positive button of the order confirmation dialog. It queues a pay_btn_ok log event
 * with the item's uid and a timestamp, then opens the checkout for that item with the manager's
 * etcData.
 */
package kr.co.sysavan.ssiap

import android.content.DialogInterface
import kr.co.sysavan.ssiap.PurchaseManager.CheckoutItem
import kr.co.sysavan.sspatcher.Logger
import kr.co.sysavan.sspatcher.WebLogClient
import org.json.JSONException
import org.json.JSONObject

internal class PayOkClickListener(
    private val storeActivity: PurchaseManager.StoreActivity,
    ignored: String,
    private val checkoutItem: CheckoutItem,
    private val stateRunnable: PurchaseStateRunnable
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        try {
            JSONObject().apply {
                put("event", "pay_btn_ok")
                put("uid", checkoutItem.itemUid)
                put("time", WebLogClient.timestamp)
                WebLogClient.getInstance().enqueue(toString())
            }
        } catch (e1: JSONException) {
            Logger.error("PurchaseManager", "", e1)
        }
        // This runs even if building the log event threw. It uses the store activity given at
        // construction, so the activity that owns the dialog shows the checkout.
        storeActivity.showCheckout(checkoutItem,
            stateRunnable.purchaseManager.etcData)
    }
}
