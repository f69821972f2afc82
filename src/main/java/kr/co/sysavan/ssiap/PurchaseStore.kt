package kr.co.sysavan.ssiap

import android.app.Application
import android.content.Context
import kr.co.sysavan.ssiap.db.DbBase

// What a store sub-library gives PurchaseManager through its StoreImplMain: the store it serves, its activity, its records
interface PurchaseStore {
    fun getStoreType(): PurchaseManager.StoreType

    fun getStoreClass(context: Context): Class<*>

    fun createStore(application: Application): DbBase

    fun reportPurchases(application: Application)
}
