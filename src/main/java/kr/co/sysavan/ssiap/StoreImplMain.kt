package kr.co.sysavan.ssiap

import android.app.Application
import android.content.Context
import kr.co.sysavan.ssiap.db.DbBase

// The Google Play store sub-library (GoogleStoreV3), which PurchaseManager loads by this name
class StoreImplMain : PurchaseStore {
    override fun getStoreType(): PurchaseManager.StoreType = PurchaseManager.StoreType.GoogleStoreV3

    override fun getStoreClass(context: Context): Class<*> = GoogleStoreActivity::class.java

    override fun createStore(application: Application): DbBase = DbBase(application, "ssiap_google.db")

    // Google Play hands purchases over in the purchase flow and the restore: nothing to report at start
    override fun reportPurchases(application: Application) {}
}
