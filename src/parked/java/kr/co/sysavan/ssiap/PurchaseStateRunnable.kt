package kr.co.sysavan.ssiap

import android.app.AlertDialog
import kr.co.sysavan.ssiap.PurchaseManager.ItemType
import kr.co.sysavan.ssiap.PurchaseManager.RequestKind
import kr.co.sysavan.ssiap.PurchaseManager.StoreActivity

internal class PurchaseStateRunnable(
    internal val purchaseManager: PurchaseManager
) : Runnable {
    override fun run() {
        when (purchaseManager.requestType) {
            RequestKind.KIND_RESTORE_PURCHASE_INFO -> {
                purchaseManager.storeActivity?.apply {
                    hideProgress()
                }
            }
            RequestKind.KIND_VIEW_CHECKOUT -> {
                purchaseManager.dismissStoreActivity()
                val checkoutItem = purchaseManager.checkoutItem
                checkoutItem?.run outer@{
                    // Non-countable items that are already owned are not sold again
                    if (itemType != ItemType.COUNTABLE_ITEM
                        && purchaseManager.isItemPurchased(
                            itemId))
                    {
                        purchaseManager.handler.post(PurchasedAlreadyRunnable(this@PurchaseStateRunnable))
                        return
                    }

                    if (!PurchaseManager.StoreConfig.logEnabled) {
                        purchaseManager.storeActivity?.apply {
                            showCheckout(checkoutItem, purchaseManager.etcData)
                        }
                        return
                    }

                    // Ask the user to confirm the order before showing the checkout
                    var message = purchaseManager.formatStoreMessage(PurchaseManager.UiStrings.confirmPurchaseMsg)
                    var sa: StoreActivity
                    purchaseManager.storeActivity?.run {
                        sa = this
                        AlertDialog.Builder(
                            sa.getActivity()
                        ).apply {
                            setTitle(R.string.ssstore_check_order_title)
                            setMessage(message)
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
            RequestKind.KIND_VIEW_CONSUME_ITEMS -> {
                purchaseManager.storeActivity?.apply {
                    showConsumeItems(purchaseManager.getConsumedItems())
                }
            }
        }
    }
}
