package kr.co.sysavan.ssiap.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

// What the store answered to queryInventoryAsync: the products' details and the purchases the account owns
class Inventory {
    internal val skuDetails = HashMap<String, SkuDetails>()
    internal val purchases = ArrayList<Purchase>()

    fun getSkuDetails(sku: String): SkuDetails? = skuDetails[sku]

    fun getAllPurchases(): List<Purchase> = purchases
}
