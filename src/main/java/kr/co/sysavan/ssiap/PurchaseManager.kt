/*
 * Coordinates in-app purchases through one process-wide instance that initialize creates, backed
 * by a store implementation loaded by reflection and its DbBase. Purchase, restore and consume
 * requests are queued as (RequestType, data) pairs. nextRequest takes the head and either launches
 * the store's activity or reuses an attached one, and processQueue posts a PurchaseStateRunnable
 * to drive it. The store answers through onStoreResult, which either chains the next queued
 * request after a successful restore or clears the queue, runs the caller's callback and shows or
 * skips a result alert. refreshItemState rebuilds owned-item state from restored uids and database
 * rows into the maps and uid set that isItemPurchased reads, and public entry points retry every
 * 200 ms until they run on the main thread with no request active.
 */
package kr.co.sysavan.ssiap

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kr.co.sysavan.sspatcher.Logger
import kr.co.sysavan.sspatcher.PrefsHelper
import kr.co.sysavan.ssiap.db.DbBase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so the only instance comes from initialize in the companion and is
 * reached through getInstance.
 */
class PurchaseManager private constructor(
    application: Application,
    storeType: PurchaseManager.StoreType?
) {
    /**
     * Empty fields are filled from string resources by loadUiStrings on the first initialize, so a
     * value assigned before that call is kept. Texts shown through showAlert or showProgress pass
     * through formatMessage, so they may hold {itemname} and {itemprice}.
     */
    object UiStrings {
        @JvmField var checkBoughtHistoryMsg = ""
        @JvmField var processingPurchaseMsg = ""
        @JvmField var completePurchaseMsg = ""
        @JvmField var canceledPurchaseMsg = ""
        @JvmField var alreadyPurchasedMsg = ""
        @JvmField var successRestoreMsg = ""
        @JvmField var failRestoreMsg = ""
        @JvmField var failNetworkMsg = ""
        @JvmField var failMaintenanceMsg = ""
        @JvmField var failEtcMsg = ""
        @JvmField var confirmPurchaseMsg = ""
        @JvmField var processingConsumeMsg = ""
    }

    /**
     * autoRestoreOnPurchase makes purchaseItem2 queue a restore ahead of the purchase until a
     * restore has succeeded once. isHistoryEnabled can only be set inside this object and gates
     * the paid_user preference in savePurchasedItemIds.
     */
    object StoreConfig {
        @JvmField var autoRestoreOnPurchase = true
        @JvmField var storeLabel = ""
        @JvmField var logEnabled = true
        @JvmField var sandboxPrefix = ""
        @JvmField var marketName = ""
        @JvmField var appKey = ""

        var isHistoryEnabled: Boolean = true
            private set
    }

    /**
     * onStoreResult counts SUCCESS_BUT_NO_PURCHASED_ITEM as a successful restore for the
     * restore-history flag, but its alert branch tests only for SUCCESS.
     */
    enum class ResultCode {
        SUCCESS, SUCCESS_BUT_NO_PURCHASED_ITEM, ERROR_SYSTEM_ERROR, ERROR_MAINTENANCE, ERROR_TIMEOUT, ERROR_PURCHASE_CANCEL, ERROR_ETC,
        ERROR_PURCHASED_ALREADY
    }

    /**
     * initialize throws unless the loaded store implementation reports the same value that was
     * requested.
     */
    enum class StoreType {
        SKTStore, SamsungStore, AmazonStore, GoogleStoreV3, NStore, Xiaomi, Alipay, Undefined
    }

    /**
     * In refreshItemState, only SINGLE_PERMANENCY_ITEM entries among the restored uids become
     * permanent purchases.
     */
    enum class ItemType {
        SINGLE_PERMANENCY_ITEM, COUNTABLE_ITEM
    }

    /**
     * storeItemsByUid is keyed on itemUid in upper case. isItemPurchased also counts the item as
     * owned when every uid in itemUids is owned.
     */
    open class StoreItem(
        val itemId: String,
        val itemUid: String,
        val itemName: String,
        val itemPrice: String,
        val itemType: ItemType
    ) {
        val itemUids: ArrayList<String> = ArrayList()
        fun setProductName(name: String) {}
        fun setProductPrice(price: String) {}
    }

    /**
     * Copies the registered item's fields for the checkout in progress, and its itemUids is a new,
     * empty list created by the base constructor.
     */
    class CheckoutItem(item: StoreItem) : StoreItem(item.itemId, item.itemUid, item.itemName, item.itemPrice, item.itemType) {
        var note: String = ""
        fun setExtraData(extra: String) {}
    }

    open class PurchaseRecord(
        val transactionId: String,
        val storeItemId: String,
        val payloadData: String,
        val marketPayloadData: String,
        val signatureData: String
    )

    class ConsumableRecord(record: PurchaseRecord) : PurchaseRecord(
        record.transactionId, record.storeItemId, record.payloadData, record.marketPayloadData, record.signatureData
    )

    /**
     * priceAmountMicros is a whole number of millionths of the price. broadcastEventLocal turns
     * "1990000" into 1.99.
     */
    class ProductInfo(
        val itemName: String,
        @JvmField val itemPrice: String,
        val priceAmountMicros: String,
        val priceCurrencyCode: String
    )

    /**
     * Equality ignores case and compares only appId and storedUid, and the hash comes from
     * storedUid alone. Two entries that share a uid but differ in appId therefore share a bucket
     * but stay separate in restoredUids. refreshItemState fills itemUid and storeItemId once a
     * matching store item is found.
     */
    class StoredUid {
        var appId: String = ""
        var storedUid: String = ""
        var itemUid: String = ""
        var storeItemId: String = ""

        override fun equals(other: Any?): Boolean {
            // Identity is checked first. Field comparison runs only for another StoredUid.
            var equal = super.equals(other)
            if (!equal && other is StoredUid) {
                equal = appId.equals(other.appId, ignoreCase = true) &&
                        storedUid.equals(other.storedUid, ignoreCase = true)
            }
            return equal
        }

        /**
         * The hash uses the same Locale.US upper-casing that refreshItemState uses for its uid
         * lookups.
         */
        override fun hashCode(): Int = storedUid.uppercase(Locale.US).hashCode()
    }

    /**
     * duration is not kept. refreshItemState treats an entry as active while expiredDate is later
     * than the current time.
     */
    class ExpiringItem(
        val storeItemId: String,
        duration: Int,
        val expiredDate: Date
    )

    interface RefreshListener {
        fun onItemsRefreshed()
    }

    /**
     * onStoreResult shows the result alert when this returns true, and it uses true when no
     * callback was given. Returning false skips the alert, and the caller must then call
     * finishProcess.
     */
    interface PurchaseCallback {
        fun onCompleteStoreProcess(resultCode: ResultCode): Boolean
    }

    /**
     * Receives consumedRecords first and the input consumedItems second. Its return value decides
     * whether the result is shown, as for PurchaseCallback.
     */
    interface ConsumeCallback {
        fun onCompleteConsumeItem(
            success: Boolean,
            records: MutableCollection<ConsumableRecord>,
            items: MutableCollection<ConsumableRecord>
        ): Boolean
    }

    interface QueryListener {
        /**
         * On failure, result can be null.
         */
        fun onCompleteQueryStoreItemInfo(success: Boolean, result: Map<String, ProductInfo>?)
    }

    /**
     * None means idle. Every public request waits while any other value is set.
     */
    internal enum class RequestType { None, Purchase, RestoreAllFromMarket, Consume }

    /**
     * onStoreResult nulls each callback after calling it, so it fires at most once per request.
     */
    private var purchaseCallback: PurchaseCallback? = null
    private var consumeCallback: ConsumeCallback? = null
    private var refreshListener: RefreshListener? = null

    private var receiptData: Any? = null
    /**
     * Replaced on each purchaseItem2 call.
     */
    internal var etcData: JSONObject = JSONObject()
    // the caller's object that the store fills with the purchase's signed data, for the game's receipt validation
    internal var extraOutputData: JSONObject = JSONObject()

    /**
     * Stays set after the request ends, and formatMessage and the purchase broadcasts read it.
     */
    var checkoutItem: CheckoutItem? = null
        private set
    /**
     * Holds the second member of the dequeued pair. Every entry queued here carries null.
     */
    private var pendingData: Any? = null
    /**
     * Held weakly so the manager does not keep the host activity alive. nextRequest starts the
     * store screen from it.
     */
    private var activityRef: WeakReference<Activity> = WeakReference<Activity>(null)
    /**
     * Set by setStoreActivity and cleared by resetRequest. Dialogs and progress need it and do
     * nothing while it is null.
     */
    internal var storeActivity: StoreActivity? = null

    internal val storeItemsById = HashMap<String, StoreItem>()
    /**
     * Keys are upper-cased with Locale.US, so restored uids match regardless of case.
     */
    private val storeItemsByUid = HashMap<String, StoreItem>()

    private val purchasedItems = HashMap<String, ExpiringItem>()
    private val restoredItems = HashMap<String, ExpiringItem>()
    /**
     * Holds entries whose expiredDate was still in the future at the last refreshItemState.
     * getActiveItemIds and isItemPurchased read it.
     */
    private val expiredItems = HashMap<String, ExpiringItem>()

    /**
     * Derived from expiredItems and the registered items, so it must be rebuilt whenever either
     * changes.
     */
    private val purchasedUids = HashSet<String>()

    /**
     * The items passed to consumeItems. consumedRecords starts empty for each consume and goes to
     * the callback with them.
     */
    var consumedItems = ArrayList<ConsumableRecord>()
        private set
    var consumedRecords = ArrayList<ConsumableRecord>()
        private set

    internal var requestType = RequestType.None
    /**
     * Makes processQueue post at most one PurchaseStateRunnable per dequeued request. nextRequest
     * clears it for the next one.
     */
    private var processing = false

    internal val handler = Handler(Looper.getMainLooper())
    private var application: Application = application
    private lateinit var dbBase: DbBase
    /**
     * A FIFO queue in which an automatic restore can sit ahead of the purchase that queued it.
     */
    private val requestQueue = ArrayList<Pair<RequestType, Any?>>()
    private val restoredUids = HashSet<StoredUid>()
    internal val productInfos = ConcurrentHashMap<String, ProductInfo>()

    /**
     * Given to showAlert, so dismissing the result dialog closes the store activity.
     */
    private val closeRunnable = Runnable {
        closeStoreActivity()
    }

    /**
     * Reads through instance, so it only works after initialize has assigned it. Stays false until
     * a restore succeeds.
     */
    private fun getRestoreHistory(): Boolean {
        val context = instance.application
        val pref = context.getSharedPreferences("ssiap", Context.MODE_PRIVATE)
        return pref.getBoolean("restoreHistory", false)
    }

    private fun hasActiveRequest(): Boolean {
        return requestType != RequestType.None
    }

    /**
     * Expects a JSON array of objects with appid and stored_uid. A missing key or malformed JSON
     * throws JSONException, which stops the loop and keeps the entries read so far. The default
     * "[]" gives an empty set, and duplicates collapse under StoredUid equality.
     */
    internal fun loadRestoredItems() {
        restoredUids.clear()

        val context = instance.application
        val pref = context.getSharedPreferences("ssiap", Context.MODE_PRIVATE)
        val json = pref.getString("restoreItemsFromSSServer", "[]")
        try {
            val uids = JSONArray(json)
            val cnt = uids.length()
            for (i in 0 until cnt) {
                val su = StoredUid()
                val item = uids.getJSONObject(i)
                su.appId = item.getString("appid")
                su.storedUid = item.getString("stored_uid")
                restoredUids.add(su)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "", e)
        }
    }

    private fun setRestoreHistory(hasHistory: Boolean) {
        val context = instance.application
        val pref = context.getSharedPreferences("ssiap", Context.MODE_PRIVATE)
        val edit = pref.edit()
        edit.putBoolean("restoreHistory", hasHistory)
        // apply writes asynchronously, but later reads in this process see the new value at once.
        edit.apply()
    }

    /**
     * Requires a non-empty queue, because index 0 throws otherwise. When a store activity is
     * already attached, as when a restore chains into a purchase, the request runs in it through
     * processQueue instead of starting a second activity.
     */
    private fun nextRequest() {
        val item = requestQueue[0]
        requestQueue.removeAt(0)
        val store = loadStoreImpl()
        val intent = Intent(application, store?.getStoreClass(application))
        requestType = item.first
        pendingData = item.second
        processing = false
        if (storeActivity != null) {
            processQueue()
        } else {
            val activity = activityRef.get()
            activity?.let {
                it.startActivity(intent)
                // A zero transition keeps the store screen from animating over the game.
                it.overridePendingTransition(0, 0)
            } ?: run {
                // no activity to show the store over: the request fails, and the next one may start
                onStoreResult(ResultCode.ERROR_ETC, "")
                // Reached through onStoreResult, which clears the queue first, as resetRequest's
                // check requires.
                resetRequest()
            }
        }
    }

    /**
     * Sent only inside this app. An empty id sends nothing. A priceAmountMicros that is not a
     * number throws inside the try, so the whole broadcast is dropped, not just the price extras.
     */
    private fun broadcastEventLocal(act: String, storeItemId: String) {
        Logger.debug(TAG, "broadcastEventLocal act:$act $storeItemId")
        if (TextUtils.isEmpty(storeItemId)) return
        try {
            val intent = Intent(act)
            intent.putExtra("store_item_id", storeItemId)
            val item = findProductInfo(storeItemId)
            if (item != null) {
                intent.putExtra("item_name", item.itemName)
                intent.putExtra("display_price", item.itemPrice)
                if (!TextUtils.isEmpty(item.priceAmountMicros) && !TextUtils.isEmpty(item.priceCurrencyCode)) {
                    val micros = item.priceAmountMicros.toLong()
                    val value = micros.toDouble() / 1000000
                    intent.putExtra("price_value", value)
                    intent.putExtra("currency_code", item.priceCurrencyCode)
                }
            }
            val bm = LocalBroadcastManager.getInstance(application)
            bm.sendBroadcast(intent)
        } catch (e: Throwable) {
            Log.e(TAG, "", e)
        }
    }

    private fun destroyDbBase() {
        activityRef.clear()
        dbBase.close()
    }

    private fun addRestoreRequest() {
        requestQueue.add(Pair(RequestType.RestoreAllFromMarket, null))
    }

    // Fills the {itemname} and {itemprice} placeholders from the item being checked out
    internal fun formatMessage(message: String): String {
        // With no checkout item, both placeholders become empty strings. For name Sword and price
        // 1.99, "{itemname} for {itemprice}" becomes "Sword for 1.99".
        val name = if (checkoutItem != null) checkoutItem!!.itemName else ""
        val price = if (checkoutItem != null) checkoutItem!!.itemPrice else ""
        return message.replace("{itemname}", name).replace("{itemprice}", price)
    }

    fun findStoreItem(storeItemId: String): StoreItem? {
        return storeItemsById[storeItemId]
    }

    fun findProductInfo(storeItemId: String): ProductInfo? {
        return productInfos[storeItemId]
    }

    fun getPurchaseRecords(): ArrayList<ConsumableRecord> {
        return dbBase.getPurchaseRecords()
    }

    fun hasRestoreHistory(): Boolean {
        return getRestoreHistory()
    }

    fun dismissStoreActivity() {
        storeActivity?.dismiss()
    }

    /**
     * Matches case exactly, unlike the upper-cased lookups in storeItemsByUid.
     */
    fun isUidPurchased(itemUid: String): Boolean {
        return purchasedUids.contains(itemUid)
    }

    /**
     * Checks three things in order: the id is active, the item's main uid is owned, or every one
     * of its component uids is owned. For itemUids [A, B] with only A owned, the count is 1 and
     * the size is 2, so the result is false. An empty itemUids list never qualifies, and an
     * unregistered id is only found through expiredItems.
     */
    fun isItemPurchased(storeItemId: String): Boolean {
        var purchased = expiredItems.containsKey(storeItemId)
        if (!purchased) {
            val item = storeItemsById[storeItemId]
            if (item != null) {
                purchased = isUidPurchased(item.itemUid)
                if (!purchased) {
                    var purchasedCount = 0
                    for (uid in item.itemUids) {
                        if (isUidPurchased(uid)) {
                            purchasedCount++
                        }
                    }
                    purchased = purchasedCount > 0 && purchasedCount == item.itemUids.size
                }
            }
        }
        return purchased
    }

    /**
     * Restored permanent uids are added first, and database rows then overwrite the same ids.
     * restoredItems is merged over both before the active filter. Restored uids with no registered
     * item are skipped, so items must be registered before this runs. The persisted id list comes
     * from purchasedItems and so includes entries that have already expired.
     */
    fun refreshItemState() {
        expiredItems.clear()
        purchasedItems.clear()
        val items = dbBase.getPurchasedItems()
        for (item in restoredUids) {
            val uid = item.storedUid.uppercase(Locale.US)
            val storeItem = storeItemsByUid[uid]
            if (storeItem == null) {
                Log.e(TAG, "storedUID : $uid is not registered.")
                continue
            }
            // The resolved item uid and id are cached on the StoredUid, so later refreshes skip
            // this lookup.
            if (item.itemUid.isEmpty()) {
                item.itemUid = storeItem.itemUid
                item.storeItemId = storeItem.itemId
            }
            if (storeItem.itemType == ItemType.SINGLE_PERMANENCY_ITEM) {
                val record = ExpiringItem(item.storeItemId, 1, DbBase.getPermanentDate())
                purchasedItems[record.storeItemId] = record
            }
        }
        for (row in items) {
            purchasedItems[row.storeItemId] = row
        }
        val map = HashMap<String, ExpiringItem>()
        map.putAll(purchasedItems)
        map.putAll(restoredItems)
        val now = Date()
        for (item in map.values) {
            if (item.expiredDate.after(now)) {
                expiredItems[item.storeItemId] = item
            }
        }
        rebuildPurchasedUids()
        refreshListener?.onItemsRefreshed()
        savePurchasedItemIds()
    }

    /**
     * Returns the manager to idle. It throws IllegalStateException if requests are still queued.
     */
    fun resetRequest() {
        check(requestQueue.size <= 0) { "bug" }
        requestType = RequestType.None
        dismissStoreActivity()
        processing = false
        storeActivity = null
    }

    // The caller has taken the result (its callback returned false): the store activity closes, and its end resets the request
    fun finishProcess() {
        closeStoreActivity()
    }

    /**
     * Does nothing when idle or when a runnable for the current request has already been posted.
     */
    fun processQueue() {
        if (requestType != RequestType.None && !processing) {
            processing = true
            handler.post(PurchaseStateRunnable(this))
        }
    }

    fun onStoreResult(resultCode: ResultCode, _msg: String) {
        Logger.info(TAG, "onStoreActivityProcessing(): $resultCode")
        var message = _msg
        // A successful restore with more work queued moves straight on to it without dismissing
        // the screen or calling back. A failed restore falls through, so the queued purchase is
        // dropped and the purchase callback receives the restore's code.
        when (requestType) {
            RequestType.RestoreAllFromMarket -> {
                if (resultCode == ResultCode.SUCCESS || resultCode == ResultCode.SUCCESS_BUT_NO_PURCHASED_ITEM) {
                    setRestoreHistory(true)
                    if (requestQueue.size > 0) {
                        nextRequest()
                        return
                    }
                }
            }
            RequestType.Purchase, RequestType.Consume -> {}
            // A result that arrives while idle is ignored.
            RequestType.None -> return
            else -> error("not implemented for request type" + requestType)
        }

        dismissStoreActivity()
        requestQueue.clear()

        // This value is the callback's answer, or true if there is none, and it decides whether
        // any alert or close happens here.
        val showResult = if (requestType == RequestType.Consume) {
            val cb = consumeCallback
            val bValue = cb?.onCompleteConsumeItem(resultCode == ResultCode.SUCCESS, consumedRecords, consumedItems) ?: true
            consumeCallback = null
            bValue
        } else {
            val cb = purchaseCallback
            val bValue = cb?.onCompleteStoreProcess(resultCode) ?: true
            purchaseCallback = null
            // Purchase broadcasts go out for success and cancel only. Other codes send nothing.
            if (requestType == RequestType.Purchase) {
                if (resultCode == ResultCode.SUCCESS) {
                    checkoutItem?.let { broadcastEventLocal("kr.co.sysavan.ssiap.intent.PURCHASE_SUCCESS", it.itemId) }
                } else if (resultCode == ResultCode.ERROR_PURCHASE_CANCEL) {
                    checkoutItem?.let { broadcastEventLocal("kr.co.sysavan.ssiap.intent.PURCHASE_CANCELED", it.itemId) }
                }
            }
            bValue
        }

        if (showResult) {
            if (resultCode == ResultCode.SUCCESS) {
                if (requestType == RequestType.Purchase) {
                    if (message.isEmpty()) {
                        message = UiStrings.completePurchaseMsg
                    }
                } else if (requestType == RequestType.RestoreAllFromMarket) {
                    if (message.isEmpty()) {
                        message = UiStrings.successRestoreMsg
                    }
                } else if (requestType == RequestType.Consume) {
                } else {
                    error("No implemented! bug")
                }
            } else {
                // A message from the store wins over these defaults. SUCCESS_BUT_NO_PURCHASED_ITEM
                // reaches the else arm and gets failEtcMsg.
                val defMsg = when (resultCode) {
                    ResultCode.ERROR_PURCHASE_CANCEL -> UiStrings.canceledPurchaseMsg
                    ResultCode.ERROR_SYSTEM_ERROR -> UiStrings.failRestoreMsg
                    ResultCode.ERROR_TIMEOUT -> UiStrings.failNetworkMsg
                    ResultCode.ERROR_MAINTENANCE -> UiStrings.failMaintenanceMsg
                    ResultCode.ERROR_PURCHASED_ALREADY -> {
                        // Refreshes owned state so the item shows as bought before the user sees
                        // the alert.
                        refreshItemState()
                        UiStrings.alreadyPurchasedMsg
                    }
                    else -> UiStrings.failEtcMsg
                }
                if (message.isEmpty()) {
                    message = defMsg
                }
            }
            // With no text, as in a consume success the store did not describe, the store activity
            // closes without a dialog.
            if (message.isNotEmpty()) {
                showAlert(message, closeRunnable)
            } else {
                closeStoreActivity()
            }
        }
    }

    /**
     * An unregistered id throws IllegalStateException at once, before the thread check. A busy
     * manager or a call from a background thread reposts the call every 200 ms with no limit. On
     * the first purchase, a restore is queued ahead of it.
     */
    fun purchaseItem2(storeItemId: String, callback: PurchaseCallback?, etcData: JSONObject, extraOutputData: JSONObject) {
        val item = storeItemsById[storeItemId] ?: error("not registered store item")
        if (!hasActiveRequest() && isMainThread) {
            Logger.debug(TAG, "purchaseItem() pid: $storeItemId")
            purchaseCallback = callback
            checkoutItem = CheckoutItem(item)
            this.etcData = etcData
            this.extraOutputData = extraOutputData
            showProgress(UiStrings.processingPurchaseMsg)
            if (!hasRestoreHistory() && StoreConfig.autoRestoreOnPurchase) {
                addRestoreRequest()
            }
            broadcastEventLocal("kr.co.sysavan.ssiap.intent.INITIATED_CHECKOUT", storeItemId)
            requestQueue.add(Pair(RequestType.Purchase, null))
            nextRequest()
        } else {
            handler.postDelayed({
                purchaseItem2(storeItemId, callback, etcData, extraOutputData)
            }, 200)
        }
    }

    /**
     * Builds a throwaway instance of the store's activity class through its no-arg constructor
     * just to run the query. The wrapper caches results in productInfos and pushes them into
     * registered items before forwarding them. Any reflection, cast or query exception reports
     * false and null.
     */
    fun queryStoreItemInfoInContext(context: Context, itemIds: Collection<String>, listener: QueryListener) {
        if (isMainThread) {
            val wrapper = object : QueryListener {
                override fun onCompleteQueryStoreItemInfo(success: Boolean, result: Map<String, ProductInfo>?) {
                    if (success && result != null) {
                        productInfos.putAll(result)
                        for (k in result.keys) {
                            val item = storeItemsById[k]
                            val info = result[k]
                            if (item != null && info != null) {
                                item.setProductName(info.itemName)
                                item.setProductPrice(info.itemPrice)
                            }
                        }
                    }
                    listener.onCompleteQueryStoreItemInfo(success, result)
                }
            }
            try {
                val store = loadStoreImpl()
                if (store != null) {
                    val queryActivity = store.getStoreClass(application).newInstance() as StoreActivity
                    queryActivity.queryStoreItems(context, itemIds, wrapper)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Not supported yet")
                listener.onCompleteQueryStoreItemInfo(false, null)
            }
        } else {
            handler.postDelayed({
                queryStoreItemInfoInContext(context, itemIds, listener)
            }, 200)
        }
    }

    fun queryStoreItemInfo(itemIds: Collection<String>, listener: QueryListener) {
        val context = application.applicationContext
        queryStoreItemInfoInContext(context, itemIds, listener)
    }

    /**
     * Only active ids whose store item is registered contribute, each adding its main uid and all
     * of its component uids.
     */
    protected fun rebuildPurchasedUids() {
        purchasedUids.clear()
        for (id in getActiveItemIds()) {
            val item = storeItemsById[id]
            if (item != null) {
                purchasedUids.add(item.itemUid)
                purchasedUids.addAll(item.itemUids)
            }
        }
    }

    /**
     * Stores a JSON array of purchased ids. paid_user is "paid" when that array has at least one
     * id and "free" otherwise.
     */
    protected fun savePurchasedItemIds() {
        try {
            val json = JSONArray(getPurchasedItemIds())
            PrefsHelper.put(application, "purchased_item_ids", json.toString())
            if (StoreConfig.isHistoryEnabled) {
                PrefsHelper.put(application, "paid_user", if (json.length() > 0) "paid" else "free")
            }
        } catch (e: Exception) {
            Logger.error(TAG, "", e)
        }
    }

    /**
     * An empty itemId is ignored, and registering the same id again replaces the item. Price and
     * name come from any cached query result. Restored uids for the item only take effect on the
     * next refreshItemState.
     */
    fun registerStoreItem(item: StoreItem) {
        if (item.itemId.isNotEmpty()) {
            val productInfo = productInfos[item.itemId]
            if (productInfo != null) {
                item.setProductName(productInfo.itemName)
                item.setProductPrice(productInfo.itemPrice)
            }
            storeItemsById[item.itemId] = item
            storeItemsByUid[item.itemUid.uppercase(Locale.US)] = item
            Logger.info(
                TAG,
                "Register store_item_id: ${item.itemId} uid: ${item.itemUid} name: ${item.itemName} price: ${item.itemPrice} type: ${item.itemType}"
            )
            for (j in item.itemUids.indices) {
                Logger.info(TAG, "   - item_uid: ${item.itemUids[j]}")
            }
            rebuildPurchasedUids()
        }
    }

    /**
     * Runs under the same idle and main-thread rule, retrying every 200 ms.
     */
    fun restorePurchases(callback: PurchaseCallback?) {
        if (!hasActiveRequest() && isMainThread) {
            purchaseCallback = callback
            addRestoreRequest()
            nextRequest()
        } else {
            handler.postDelayed({
                restorePurchases(callback)
            }, 200)
        }
    }

    fun setAppReceipt(store: String, data: Any) {
        Log.i(TAG, "setAppReceiptForAcmeID $store")
        Log.i(TAG, "data : $data")
        receiptData = data
    }

    /**
     * Must be set before a request, because nextRequest fails with ERROR_ETC when this reference
     * is empty.
     */
    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun setStoreActivity(storeActivity: StoreActivity) {
        this.storeActivity = storeActivity
    }

    /**
     * Both cancelling and pressing OK hand afterRun to their listeners. If building the dialog
     * throws, afterRun runs at once so the flow still ends. With no store activity, nothing is
     * shown and afterRun does not run.
     */
    fun showAlert(message: String, afterRun: Runnable) {
        try {
            val msg = formatMessage(message)
            storeActivity?.let {
                val activity = it.activity
                val builder = AlertDialog.Builder(activity)
                builder.setOnCancelListener(CancelRunnableListener(afterRun, msg))
                builder.setTitle(activity.getString(R.string.ssiap_notice))
                builder.setMessage(msg)
                builder.setPositiveButton(activity.getString(R.string.ssiap_btn_ok), ClickRunnableListener(afterRun, msg))
                builder.show()
            }
        } catch (_: Exception) {
            afterRun.run()
        }
    }

    fun showProgress(message: String) {
        val s = formatMessage(message)
        storeActivity?.showProgressMessage(s)
    }

    protected fun finalize() {
        destroyDbBase()
    }

    /**
     * Owned uids are rebuilt, so every isItemPurchased answer now depends on expiredItems alone.
     */
    fun clearStoreItems() {
        storeItemsById.clear()
        storeItemsByUid.clear()
        rebuildPurchasedUids()
    }

    /**
     * Posting defers the close until the current main-thread work, such as a dialog callback, has
     * returned.
     */
    fun closeStoreActivity() {
        handler.post {
            storeActivity?.close()
        }
    }

    /**
     * The items are copied, so later changes to the caller's collection do not reach the request.
     */
    fun consumeItems(items: Collection<ConsumableRecord>, callback: ConsumeCallback?) {
        if (!hasActiveRequest() && isMainThread) {
            Logger.debug(TAG, "consumeItems cnt:${items.size}")
            consumeCallback = callback
            consumedItems = ArrayList(items)
            consumedRecords = ArrayList()
            requestQueue.add(Pair(RequestType.Consume, null))
            nextRequest()
        } else {
            handler.postDelayed({
                consumeItems(items, callback)
            }, 200)
        }
    }

    fun getDbBase(): DbBase {
        return dbBase
    }

    /**
     * Returns a copy, so callers cannot change the internal map.
     */
    fun getActiveItemIds(): Set<String> {
        return HashSet(expiredItems.keys)
    }

    fun getPurchasedItemIds(): Set<String> {
        return HashSet(purchasedItems.keys)
    }

    /**
     * Declared after every field, so it runs once they are initialised. restoredUids is still
     * empty here because initialize loads it only after construction.
     */
    init {
        val store = loadStoreImpl()
        if (store != null) {
            this.dbBase = store.createStore(application)
        }
        refreshItemState()
    }

    companion object {
        private const val TAG = "PurchaseManager"
        private lateinit var instance: PurchaseManager
        private var storeImpl: PurchaseStore? = null

        /**
         * Only the first call builds the instance. Every call reports purchases and throws
         * IllegalStateException when the bundled store's type differs from storeType.
         */
        fun initialize(application: Application, storeType: StoreType) {
            if (!::instance.isInitialized) {
                instance = PurchaseManager(application, storeType)
                loadUiStrings(application)
                instance.loadRestoredItems()
            }
            val store = instance.loadStoreImpl()
            store?.reportPurchases(application)
            check(store?.getStoreType() == storeType) {
                String.format("Invalid library! ssiap::initialize %s != %s", storeType.name, store?.getStoreType()?.name)
            }
        }

        private fun loadUiStrings(app: Application) {
            if (UiStrings.checkBoughtHistoryMsg.isEmpty()) {
                UiStrings.checkBoughtHistoryMsg = app.getString(R.string.ssiap_check_bought_history)
            }
            if (UiStrings.processingPurchaseMsg.isEmpty()) {
                UiStrings.processingPurchaseMsg = app.getString(R.string.ssiap_processing_purchase)
            }
            if (UiStrings.completePurchaseMsg.isEmpty()) {
                UiStrings.completePurchaseMsg = app.getString(R.string.ssiap_complete_purchase)
            }
            if (UiStrings.canceledPurchaseMsg.isEmpty()) {
                UiStrings.canceledPurchaseMsg = app.getString(R.string.ssiap_canceled_purchase)
            }
            if (UiStrings.alreadyPurchasedMsg.isEmpty()) {
                UiStrings.alreadyPurchasedMsg = app.getString(R.string.ssiap_already_purchased)
            }
            if (UiStrings.successRestoreMsg.isEmpty()) {
                UiStrings.successRestoreMsg = app.getString(R.string.ssiap_succ_restore)
            }
            if (UiStrings.failRestoreMsg.isEmpty()) {
                UiStrings.failRestoreMsg = app.getString(R.string.ssiap_fail_restore)
            }
            if (UiStrings.failNetworkMsg.isEmpty()) {
                UiStrings.failNetworkMsg = app.getString(R.string.ssiap_fail_network)
            }
            if (UiStrings.failMaintenanceMsg.isEmpty()) {
                UiStrings.failMaintenanceMsg = app.getString(R.string.ssiap_fail_maintenance)
            }
            if (UiStrings.failEtcMsg.isEmpty()) {
                UiStrings.failEtcMsg = app.getString(R.string.ssiap_fail_etc)
            }
            if (UiStrings.confirmPurchaseMsg.isEmpty()) {
                UiStrings.confirmPurchaseMsg = app.getString(R.string.ssiap_confirm_purchase)
            }
            if (UiStrings.processingConsumeMsg.isEmpty()) {
                UiStrings.processingConsumeMsg = app.getString(R.string.ssiap_processing_consume)
            }
        }

        /**
         * Throws UninitializedPropertyAccessException before initialize has run.
         */
        fun getInstance(): PurchaseManager {
            return instance
        }

        val isMainThread: Boolean
            get() = Looper.getMainLooper() == Looper.myLooper()
    }

    // The store implementation comes from whichever ssiap sub-library is bundled
    internal fun loadStoreImpl(): PurchaseStore? {
        // The first successful load is cached in the companion, so every later call returns the
        // same object.
        val cached = storeImpl
        if (cached != null) {
            return cached
        }
        val fullName = try {
            val cls = Class.forName("kr.co.sysavan.ssiap.StoreImplMain")
            cls.name
        } catch (_: ClassNotFoundException) {
            null
        }
        if (fullName == null) error("Import sub ssiap_??? library")
        try {
            val cls = Class.forName(fullName)
            // Needs a public no-arg constructor. A failed cast or construction is rethrown wrapped
            // in IllegalStateException.
            val impl = cls.getConstructor().newInstance()
            storeImpl = impl as PurchaseStore
            return storeImpl
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    /**
     * Implemented by the store screen. The manager drives progress, checkout and closing through
     * it and builds its dialogs on activity.
     */
    interface StoreActivity {
        fun queryStoreItems(context: Context, itemIds: Collection<String>, listener: QueryListener)
        fun showProgressMessage(message: String)
        fun showConsumeItems(items: Collection<ConsumableRecord>)
        fun showCheckout(item: CheckoutItem, etcData: JSONObject)
        fun hideProgress()
        fun dismiss()
        fun close()
        val activity: Activity
    }
}
