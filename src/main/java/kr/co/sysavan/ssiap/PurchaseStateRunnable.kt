/*
 * Runs the UI step that follows a store request, chosen by purchaseManager.requestType. A restore
 * only hides progress, and a consume shows the consumed items. A purchase does one of three
 * things: it rejects an owned non-countable item, it opens the checkout at once when
 * StoreConfig.logEnabled is false, or it first asks the user to confirm in an AlertDialog. Each
 * dialog listener gets this runnable so it can reach the manager. Cancel and the negative button
 * report a cancel, and the positive button opens the checkout.
 */
package kr.co.sysavan.ssiap

import android.app.AlertDialog
import kr.co.sysavan.ssiap.PurchaseManager.ItemType
import kr.co.sysavan.ssiap.PurchaseManager.RequestType
import kr.co.sysavan.ssiap.PurchaseManager.StoreActivity

internal class PurchaseStateRunnable(
    internal val purchaseManager: PurchaseManager
) : Runnable {
    override fun run() {
        // Any other request type falls into the empty else branch and does nothing.
        when (purchaseManager.requestType) {
            RequestType.RestoreAllFromMarket -> {
                purchaseManager.storeActivity?.apply {
                    hideProgress()
                }
            }
            RequestType.Purchase -> {
                purchaseManager.dismissStoreActivity()
                val checkoutItem = purchaseManager.checkoutItem
                // If checkoutItem is null, the purchase branch ends here and reports no result.
                checkoutItem?.run outer@{
                    // Non-countable items that are already owned are not sold again
                    if (itemType != ItemType.COUNTABLE_ITEM
                        && purchaseManager.isItemPurchased(
                            itemId))
                    {
                        // The result is posted to the manager's handler, not delivered inline, so
                        // it arrives on a later pass of that handler's looper. The return then
                        // leaves run at once.
                        purchaseManager.handler.post(PurchasedAlreadyRunnable(this@PurchaseStateRunnable))
                        return
                    }

                    // When logEnabled is false, the checkout opens directly, with no confirmation
                    // dialog and no pay_btn events.
                    if (!PurchaseManager.StoreConfig.logEnabled) {
                        purchaseManager.storeActivity?.apply {
                            showCheckout(checkoutItem, purchaseManager.etcData)
                        }
                        return
                    }

                    // Ask the user to confirm the order before showing the checkout
                    var message = purchaseManager.formatMessage(PurchaseManager.UiStrings.confirmPurchaseMsg)
                    var sa: StoreActivity
                    // If no store activity is present, no dialog is built and the purchase branch
                    // ends without reporting anything.
                    purchaseManager.storeActivity?.run {
                        sa = this
                        AlertDialog.Builder(
                            sa.activity
                        ).apply {
                            setTitle(R.string.ssstore_check_order_title)
                            setMessage(message)
                            // A cancel, such as the back key or a touch outside, ends the same way
                            // as the negative button: ERROR_PURCHASE_CANCEL is reported.
                            setOnCancelListener(
                                PayCancelListener(
                                    message,
                                    checkoutItem,
                                    this@PurchaseStateRunnable
                                )
                            )
                            setNegativeButton(
                                R.string.ssstore_check_order_cancel,
                                PayCancelClickListener(
                                    message,
                                    checkoutItem,
                                    this@PurchaseStateRunnable
                                )
                            )
                            setPositiveButton(
                                R.string.ssstore_check_order_ok,
                                PayOkClickListener(
                                    sa, message,
                                    checkoutItem,
                                    this@PurchaseStateRunnable
                                )
                            )
                        }.show()
                    }
                }
            }
            RequestType.Consume -> {
                purchaseManager.storeActivity?.apply {
                    showConsumeItems(purchaseManager.consumedItems)
                }
            }
            else -> {}
        }
    }
}
