/*
 * Continues a store item info query once billing setup ends. After a successful setup it queries
 * the inventory for the given SKUs. It turns each SKU that has SkuDetails into a ProductInfo keyed
 * by SKU, then hands that map and the query's success flag to the QueryListener. After a failed
 * setup the listener gets false and a null map. On both paths onDone runs right after the
 * listener.
 */
package kr.co.sysavan.ssiap

import android.util.Log
import com.android.billingclient.api.SkuDetails
import kr.co.sysavan.ssiap.PurchaseManager.ProductInfo
import kr.co.sysavan.ssiap.PurchaseManager.QueryListener
import kr.co.sysavan.ssiap.billing.BillingHelper
import kr.co.sysavan.ssiap.billing.BillingResult
import kr.co.sysavan.ssiap.billing.Inventory
import kr.co.sysavan.sspatcher.Logger
import java.util.ArrayList
import java.util.HashMap

internal class SetupFinishedListener(
    private val skus: Collection<String>,
    private val billingHelper: BillingHelper,
    private val queryListener: QueryListener,
    private val onDone: Runnable
) : BillingHelper.OnIabSetupFinishedListener {
    override fun onIabSetupFinished(result: BillingResult) {
        Logger.debug("GoogleStoreV3", "Setup finished. " + result.isSuccess())
        if (result.isSuccess()) {
            // The same copy is sent to the query and iterated in the callback, so the lookups
            // cover exactly the requested SKUs.
            val skuList = ArrayList(skus)
            billingHelper.queryInventoryAsync(true, skuList,
                object : BillingHelper.InventoryQueryListener {
                    override fun onQueryInventoryFinished(billingResult: BillingResult, inv: Inventory) {
                        var info: SkuDetails?
                        val map = HashMap<String, ProductInfo>()
                        Logger.info("GoogleStoreV3", "onQueryInventoryFinished: $billingResult")
                        // On a failed query the map stays empty rather than null, so the listener
                        // gets false with an empty map.
                        if (billingResult.isSuccess()) {
                            for (it in skuList) {
                                info = inv.getSkuDetails(it)
                                if (info != null) {
                                    Log.i("GoogleStoreV3", "$it : ${info.title} ${info.price}")
                                    // Price micros are passed as a string without conversion, so
                                    // 1,200,000 micros becomes "1200000", not "1.2".
                                    map[it] = ProductInfo(
                                        info.title,
                                        info.price,
                                        info.priceAmountMicros.toString(),
                                        info.priceCurrencyCode
                                    )
                                } else {
                                    // A SKU without details is left out of the map, so callers
                                    // must expect missing keys.
                                    Logger.info("GoogleStoreV3", "$it : no info")
                                }
                            }
                        }
                        queryListener.onCompleteQueryStoreItemInfo(billingResult.isSuccess(), map)
                        onDone.run()
                    }
                })
        } else {
            queryListener.onCompleteQueryStoreItemInfo(false, null)
            onDone.run()
        }
    }

}
