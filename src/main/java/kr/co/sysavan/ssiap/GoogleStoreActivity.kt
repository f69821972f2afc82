/*
 * Runs Play Billing requests for PurchaseManager. On create, it registers itself as the store
 * activity and sets up a BillingHelper. When setup succeeds, it lets the manager process its
 * queued requests and also runs a restore for a restore-all request. Purchases, consumption and
 * restores record results in the manager's DbBase and report through onStoreResult. Countable
 * items stay purchase records until consumed; every other type becomes a permanent owned item and
 * is acknowledged. On destroy, the manager's request is reset only if this activity is still the
 * registered one.
 */
package kr.co.sysavan.ssiap

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import kr.co.sysavan.ssiap.PurchaseManager.CheckoutItem
import kr.co.sysavan.ssiap.PurchaseManager.ConsumableRecord
import kr.co.sysavan.ssiap.PurchaseManager.ItemType
import kr.co.sysavan.ssiap.PurchaseManager.QueryListener
import kr.co.sysavan.ssiap.PurchaseManager.ResultCode
import kr.co.sysavan.ssiap.billing.BillingHelper
import kr.co.sysavan.ssiap.billing.BillingResult
import kr.co.sysavan.ssiap.billing.Inventory
import kr.co.sysavan.ssiap.db.DbBase
import org.json.JSONObject

// The Google Play store's activity, which PurchaseManager starts for its requests: it runs the request (purchase,
// restore, consume) on Play Billing, keeps what was bought in the DbBase and answers with onStoreResult.
class GoogleStoreActivity : Activity(), PurchaseManager.StoreActivity {
    /**
     * Set in onCreate and disposed in onDestroy; while it is null, the ?. calls below do nothing.
     */
    private var helper: BillingHelper? = null
    private var progress: ProgressDialog? = null

    override val activity: Activity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pm = PurchaseManager.getInstance()
        pm.setStoreActivity(this)
        val billing = BillingHelper(this, PurchaseManager.StoreConfig.storeLabel)
        helper = billing
        billing.startSetup(object : BillingHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: BillingResult) {
                // A failed setup is reported through resultCodeOf, and the queue is not processed.
                if (!result.isSuccess()) {
                    pm.onStoreResult(resultCodeOf(result), "")
                    return
                }
                pm.processQueue()
                // The restore runs after the queue, only for a restore-all request.
                if (pm.requestType == PurchaseManager.RequestType.RestoreAllFromMarket) {
                    restore()
                }
            }
        })
    }

    override fun onDestroy() {
        helper?.dispose()
        progress?.dismiss()
        val pm = PurchaseManager.getInstance()
        // Another store activity may have replaced this one, so the reset happens only while this
        // one is still registered.
        if (pm.storeActivity === this) {
            pm.resetRequest()
        }
        super.onDestroy()
    }

    override fun queryStoreItems(context: Context, itemIds: Collection<String>, listener: QueryListener) {
        val billing = BillingHelper(context, PurchaseManager.StoreConfig.storeLabel)
        // Uses a separate helper, not the activity's own, and hands it a Runnable that disposes of
        // it.
        billing.startSetup(SetupFinishedListener(itemIds, billing, listener, Runnable { billing.dispose() }))
    }

    override fun showProgressMessage(message: String) {
        // A single non-cancelable dialog is created on first use and reused for later messages.
        val dialog = progress ?: ProgressDialog(this).also {
            it.setCancelable(false)
            progress = it
        }
        dialog.setMessage(message)
        dialog.show()
    }

    override fun hideProgress() {
        progress?.dismiss()
    }

    override fun dismiss() {
        hideProgress()
    }

    override fun close() {
        hideProgress()
        finish()
        // Zero animations, so the activity closes without a transition.
        overridePendingTransition(0, 0)
    }

    override fun showCheckout(item: CheckoutItem, etcData: JSONObject) {
        val pm = PurchaseManager.getInstance()
        helper?.launchPurchaseFlow(this, item.itemId, object : BillingHelper.OnIabPurchaseFinishedListener {
            override fun onIabPurchaseFinished(result: BillingResult, purchase: Purchase?) {
                // No purchase means the flow failed or was cancelled; the response code picks the
                // result, for example USER_CANCELED gives ERROR_PURCHASE_CANCEL.
                if (purchase == null) {
                    pm.onStoreResult(resultCodeOf(result), "")
                    return
                }
                // Stored locally before the game hears of the success.
                record(purchase, item.itemType)
                pm.extraOutputData.put("purchaseData", purchase.originalJson).put("signature", purchase.signature)
                pm.refreshItemState()
                pm.onStoreResult(ResultCode.SUCCESS, "")
            }
        })
    }

    override fun showConsumeItems(items: Collection<ConsumableRecord>) {
        val pm = PurchaseManager.getInstance()
        val left = ArrayList(items)
        var success = true
        // Consumes one record at a time, each callback calling next again, so consume requests
        // never overlap. An empty collection reports SUCCESS at once. Example: with two records
        // where the second fails, the first is removed from the DB and added to consumedRecords,
        // the second stays, and the result is ERROR_ETC.
        fun next() {
            val record = left.removeFirstOrNull()
            if (record == null) {
                pm.onStoreResult(if (success) ResultCode.SUCCESS else ResultCode.ERROR_ETC, "")
                return
            }
            // The payload must be valid JSON or the JSONObject constructor throws; a missing
            // purchaseToken gives an empty token.
            val token = JSONObject(record.marketPayloadData).optString("purchaseToken")
            helper?.consumeAsync(token, object : BillingHelper.OnConsumeFinishedListener {
                override fun onConsumeFinished(result: BillingResult) {
                    if (result.isSuccess()) {
                        pm.getDbBase().removePurchaseRecord(record.transactionId)
                        pm.consumedRecords.add(record)
                    } else {
                        success = false
                    }
                    next()
                }
            })
        }
        next()
    }

    // The account's purchases become the store's records again (an unconsumed consumable stays one)
    private fun restore() {
        val pm = PurchaseManager.getInstance()
        helper?.queryInventoryAsync(false, emptyList(), object : BillingHelper.InventoryQueryListener {
            override fun onQueryInventoryFinished(result: BillingResult, inv: Inventory) {
                if (!result.isSuccess()) {
                    pm.onStoreResult(resultCodeOf(result), "")
                    return
                }
                // Transaction ids already recorded; a purchase whose orderId is among them is not
                // recorded again.
                val records = pm.getPurchaseRecords().map { it.transactionId }
                for (purchase in inv.getAllPurchases()) {
                    if (purchase.orderId !in records) {
                        // The first sku decides the item type; a sku the manager does not know is
                        // treated as a permanent item.
                        record(purchase, pm.findStoreItem(purchase.skus[0])?.itemType ?: ItemType.SINGLE_PERMANENCY_ITEM)
                    }
                }
                pm.refreshItemState()
                // An account with no purchases still succeeds, as SUCCESS_BUT_NO_PURCHASED_ITEM;
                // if every purchase was already recorded, the result is plain SUCCESS.
                pm.onStoreResult(if (inv.getAllPurchases().isEmpty()) ResultCode.SUCCESS_BUT_NO_PURCHASED_ITEM else ResultCode.SUCCESS, "")
            }
        })
    }

    // A consumable waits in the records until it is consumed; a permanent item is owned for good and acknowledged
    private fun record(purchase: Purchase, itemType: ItemType) {
        val db = PurchaseManager.getInstance().getDbBase()
        val sku = purchase.skus[0]
        if (itemType == ItemType.COUNTABLE_ITEM) {
            db.addPurchaseRecord(PurchaseManager.PurchaseRecord(purchase.orderId, sku, purchase.developerPayload, purchase.originalJson, purchase.signature))
        } else {
            // Quantity 1 with the date DbBase gives for permanent items.
            db.addPurchasedItem(PurchaseManager.ExpiringItem(sku, 1, DbBase.getPermanentDate()))
            // Only an unacknowledged purchase is acknowledged, so restoring an owned item sends no
            // repeat request.
            if (!purchase.isAcknowledged) {
                helper?.acknowledge(purchase.purchaseToken)
            }
        }
    }

    /**
     * Timeouts, disconnects and network errors become ERROR_TIMEOUT, and unavailable service or
     * billing becomes ERROR_MAINTENANCE; any code not listed becomes ERROR_ETC.
     */
    private fun resultCodeOf(result: BillingResult): ResultCode = when (result.response) {
        BillingResponseCode.USER_CANCELED -> ResultCode.ERROR_PURCHASE_CANCEL
        BillingResponseCode.ITEM_ALREADY_OWNED -> ResultCode.ERROR_PURCHASED_ALREADY
        BillingResponseCode.SERVICE_TIMEOUT, BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.NETWORK_ERROR -> ResultCode.ERROR_TIMEOUT
        BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.BILLING_UNAVAILABLE -> ResultCode.ERROR_MAINTENANCE
        else -> ResultCode.ERROR_ETC
    }
}
