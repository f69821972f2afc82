/*
 * Bridges native game code to PurchaseManager for purchases, product queries and restores, keeping
 * all state in static fields. Call setApplication, and ideally setActivity and setQueueMessage,
 * before initIAP or initializeSSGameIAP, because PurchaseManager is only initialized when an
 * application is stored. Store callbacks wrap each outcome in a runnable handed to the queue
 * message, and those runnables call the native result methods with SSGameIAPPurchaseType ordinals.
 * On Google and Amazon, pending purchase records are consumed before a purchase starts and before
 * success is reported.
 */
package kr.co.sysavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssiap.PurchaseManager;
import kr.co.sysavan.ssiap.PurchaseManager.ConsumableRecord;
import kr.co.sysavan.ssiap.PurchaseManager.ConsumeCallback;
import kr.co.sysavan.ssiap.PurchaseManager.ItemType;
import kr.co.sysavan.ssiap.PurchaseManager.ProductInfo;
import kr.co.sysavan.ssiap.PurchaseManager.PurchaseCallback;
import kr.co.sysavan.ssiap.PurchaseManager.QueryListener;
import kr.co.sysavan.ssiap.PurchaseManager.ResultCode;
import kr.co.sysavan.ssiap.PurchaseManager.StoreConfig;
import kr.co.sysavan.ssiap.PurchaseManager.StoreType;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public final class SSGameIAP {
    public static final SSGameIAP INSTANCE = new SSGameIAP();
    private static Activity act = null;
    private static Application app = null;
    /**
     * Result runnables for purchases, product queries and restores that reach the store are
     * dropped while this is null.
     */
    private static CommonGLQueueMessage commonQueueMessage = null;
    /**
     * Passed as the last argument of every purchaseItem2 call and returned as text by
     * getPurchaseValidationJson. setExtraData replaces the object.
     */
    private static JSONObject extraData = new JSONObject();
    /**
     * doAfterConsumeAll posts its work here, so every purchase starts on this handler's thread
     * (the main looper by default).
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until initIAP runs. purchaseItemInternal, requestProducts and
     * restoreNonConsumableItems check it before touching PurchaseManager.
     */
    private static StoreType publishingStore;

    /**
     * Holds the chosen store type. The Google and Xiaomi factories also write keys into
     * StoreConfig's static fields when called, so the last call overwrites those keys.
     */
    public static final class Config {
        public static final Companion Companion = new Companion();
        private StoreType store;

        public static final Config createForAlipay() {
            return Companion.createForAlipay();
        }

        public static final Config createForAmazon() {
            return Companion.createForAmazon();
        }

        public static final Config createForGoogle(String googlePublicKey) {
            return Companion.createForGoogle(googlePublicKey);
        }

        public static final Config createForXiaomi(String appid, String appkey) {
            return Companion.createForXiaomi(appid, appkey);
        }

        private Config(StoreType storeType) {
            this.store = storeType;
        }

        public final StoreType getStore() {
            return this.store;
        }

        public final void setStore(StoreType storeType) {
            this.store = storeType;
        }

        public static final class Companion {
            private Companion() {
            }

            /**
             * The key is stored in StoreConfig.storeLabel now. initializeSSGameIAP later passes an
             * empty key to initIAP, which leaves this value in place.
             */
            public final Config createForGoogle(String googlePublicKey) {
                Config config = new Config(StoreType.GoogleStoreV3);
                StoreConfig.storeLabel = googlePublicKey;
                return config;
            }

            public final Config createForAmazon() {
                return new Config(StoreType.AmazonStore);
            }

            public final Config createForXiaomi(String appid, String appkey) {
                Config config = new Config(StoreType.Xiaomi);
                StoreConfig.sandboxPrefix = appid;
                StoreConfig.appKey = appkey;
                return config;
            }

            public final Config createForAlipay() {
                return new Config(StoreType.Alipay);
            }
        }
    }

    /**
     * Native code passes these ordinals as itemType. In purchaseItemInternal, 1 maps to a
     * countable item, 2 to a permanent one, and 0 is rejected.
     */
    public enum SSGameIAPItemType {
        SSGameIAPItemTypeNone,
        SSGameIAPItemTypeConsumable,
        SSGameIAPItemTypeNonConsumable
    }

    public enum SSGameIAPPurchaseType {
        PurchaseTypeNone,
        PurchaseTypePurchased,
        PurchaseTypeRestored,
        PurchaseTypeFailed,
        PurchaseTypeFailedByHack
    }

    /**
     * Implemented in native code. The purchaseType arguments are SSGameIAPPurchaseType ordinals,
     * for example 1 for PurchaseTypePurchased and 3 for PurchaseTypeFailed.
     */
    public static final native void SSGameIAP_ProductInfoResult(String productId, String itemName, String itemPrice, String formattedPrice, String currencyCode, String countryCode);

    public static final native void SSGameIAP_PurchaseProductResult(String productId, int purchaseType);

    public static final native void SSGameIAP_RestoreProductResult(String productIdsJson, int purchaseType);

    private SSGameIAP() {
    }

    public static final void consumePrevItems(String productId, String title, String price, int itemType) {
        // Intentionally does nothing.
    }

    // On Google and Amazon, pending purchases are consumed first; the task runs afterwards.
    private static final void doAfterConsumeAll(Runnable runnable) {
        // The store check and the record read happen when the posted runnable executes, not when
        // this method is called.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                SSGameIAP iap = SSGameIAP.INSTANCE;
                if (iap.getPublishingStore() == StoreType.GoogleStoreV3 || iap.getPublishingStore() == StoreType.AmazonStore) {
                    PurchaseManager.Companion companion = PurchaseManager.Companion;
                    ArrayList<ConsumableRecord> items = companion.getInstance().getPurchaseRecords();
                    if (!items.isEmpty()) {
                        companion.getInstance().consumeItems(items, new ConsumeCallback() {
                            @Override
                            public boolean onCompleteConsumeItem(boolean success, Collection<ConsumableRecord> consumedItems,
                                    Collection<ConsumableRecord> input) {
                                // This runs whatever the success flag is, so a failed consume
                                // still lets the task proceed.
                                runnable.run();
                                return true;
                            }
                        });
                        return;
                    }
                }
                // Other stores, or an empty record list, run the task straight away on the handler
                // thread.
                runnable.run();
            }
        });
    }

    public static final String getPurchaseValidationJson() {
        // An empty object returns "" rather than "{}".
        if (extraData.length() == 0) {
            return "";
        }
        String validationJson = extraData.toString();
        return validationJson;
    }

    public static final void initIAP(String publicKey) {
        initIAP(publicKey, StoreType.GoogleStoreV3);
    }

    /**
     * publishingStore is recorded even without an application. PurchaseManager is only
     * initialized, given the activity and cleared of registered items when setApplication ran
     * first.
     */
    public static final void initIAP(String publicKey, StoreType storeType) {
        StoreConfig.logEnabled = false;
        StoreConfig.autoRestoreOnPurchase = false;
        // An empty key keeps any label set earlier, for example by Config.createForGoogle.
        if (!TextUtils.isEmpty(publicKey)) {
            StoreConfig.storeLabel = publicKey;
        }
        publishingStore = storeType;
        Application application = app;
        if (application != null) {
            PurchaseManager.Companion companion = PurchaseManager.Companion;
            companion.initialize(application, storeType);
            Activity activity = act;
            if (activity != null) {
                companion.getInstance().setActivity(activity);
            }
            companion.getInstance().clearStoreItems();
        }
    }

    public static final void initializeSSGameIAP(Config config) {
        initIAP("", config.getStore());
    }

    /**
     * Always returns true because the purchase starts later on the handler, after pending records
     * are consumed. Any outcome arrives only through SSGameIAP_PurchaseProductResult.
     */
    public static final boolean purchaseItem(String productId, String title, String price, int itemType) {
        doAfterConsumeAll(new Runnable() {
            @Override
            public final void run() {
                SSGameIAP.purchaseItemInternal(productId, title, price, itemType);
            }
        });
        return true;
    }

    public static final boolean purchaseItemInternal(String productId, String title, String price, int itemTypeOrdinal) {
        // Without a store, the product is reported as PurchaseTypeFailed through the queue
        // message, if one is set, and false is returned.
        if (publishingStore == null) {
            Runnable failedTask = new Runnable() {
                @Override
                public final void run() {
                    SSGameIAP.SSGameIAP_PurchaseProductResult(productId, SSGameIAPPurchaseType.PurchaseTypeFailed.ordinal());
                }
            };
            CommonGLQueueMessage commonGLQueueMessage = commonQueueMessage;
            if (commonGLQueueMessage != null) {
                commonGLQueueMessage.run(failedTask);
            }
            return false;
        }
        // Maps native itemType ordinals to store item types: 1 gives COUNTABLE_ITEM and 2 gives
        // SINGLE_PERMANENCY_ITEM. A 0 or any other value returns false with no native callback.
        Map hashtable = new Hashtable();
        hashtable.put(Integer.valueOf(SSGameIAPItemType.SSGameIAPItemTypeConsumable.ordinal()), ItemType.COUNTABLE_ITEM);
        hashtable.put(Integer.valueOf(SSGameIAPItemType.SSGameIAPItemTypeNonConsumable.ordinal()), ItemType.SINGLE_PERMANENCY_ITEM);
        ItemType itemType = (ItemType) hashtable.get(Integer.valueOf(itemTypeOrdinal));
        if (itemType == null) {
            return false;
        }
        // The product id fills both of the first two StoreItem arguments. The item is registered
        // before purchaseItem2 is called with the same id.
        PurchaseManager.StoreItem storeItem = new PurchaseManager.StoreItem(productId, productId, title, price, itemType);
        PurchaseManager.Companion companion = PurchaseManager.Companion;
        companion.getInstance().registerStoreItem(storeItem);
        companion.getInstance().purchaseItem2(productId, new PurchaseCallback() {
            @Override
            public boolean onCompleteStoreProcess(ResultCode result) {
                PurchaseManager.Companion.getInstance().finishProcess();
                Runnable resultTask = new Runnable() {
                    @Override
                    public final void run() {
                        // An already owned non-consumable counts as a successful purchase.
                        if (result != ResultCode.SUCCESS && (itemTypeOrdinal
                                != SSGameIAPItemType.SSGameIAPItemTypeNonConsumable.ordinal()
                                || result != ResultCode.ERROR_PURCHASED_ALREADY)) {
                            SSGameIAPPurchaseType type;
                            // A cancel reports PurchaseTypeNone (ordinal 0) instead of a failure.
                            // Every other non-success code reports PurchaseTypeFailed (3).
                            if (result == ResultCode.ERROR_PURCHASE_CANCEL) {
                                type = SSGameIAPPurchaseType.PurchaseTypeNone;
                            } else {
                                type = SSGameIAPPurchaseType.PurchaseTypeFailed;
                            }
                            SSGameIAP.SSGameIAP_PurchaseProductResult(productId, type.ordinal());
                        } else {
                            // Success is reported only after another consume pass, so on Google
                            // and Amazon pending records are consumed before native code receives
                            // PurchaseTypePurchased (1).
                            SSGameIAP.doAfterConsumeAll(new Runnable() {
                                @Override
                                public final void run() {
                                    SSGameIAP.SSGameIAP_PurchaseProductResult(productId,
                                            SSGameIAPPurchaseType.PurchaseTypePurchased.ordinal());
                                }
                            });
                        }
                    }
                };
                // The queue message is read at callback time, so one set after the purchase began
                // still receives the result.
                CommonGLQueueMessage commonGLQueueMessage = SSGameIAP.INSTANCE.getCommonQueueMessage();
                if (commonGLQueueMessage != null) {
                    commonGLQueueMessage.run(resultTask);
                }
                return false;
            }
        }, new JSONObject(), extraData);
        return true;
    }

    public static final void requestProducts(String storeItemIdsJson) {
        if (publishingStore == null) {
            return;
        }
        try {
            // Expects a JSON array of id strings such as ["gem_100","gem_500"]. Malformed input is
            // logged and no product callback follows.
            JSONArray itemIdArray = new JSONArray(storeItemIdsJson);
            ArrayList<String> itemIds = new ArrayList<>();
            int length = itemIdArray.length();
            for (int i = 0; i < length; i++) {
                itemIds.add(itemIdArray.getString(i));
            }
            PurchaseManager.Companion.getInstance().queryStoreItemInfo(itemIds, new QueryListener() {
                @Override
                public void onCompleteQueryStoreItemInfo(boolean success, Map<String, ProductInfo> products) {
                    // Each completed query yields one ProductInfoRunnable, which makes one native
                    // call per returned product.
                    ProductInfoRunnable productInfoTask = new ProductInfoRunnable(success, products);
                    CommonGLQueueMessage commonGLQueueMessage = SSGameIAP.INSTANCE.getCommonQueueMessage();
                    if (commonGLQueueMessage != null) {
                        commonGLQueueMessage.run(productInfoTask);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("SSGameIAP", "", e);
        }
    }

    public static final void restoreNonConsumableItems() {
        if (publishingStore == null) {
            // Without a store, failure is reported at once with an empty id array.
            RestoreFailedRunnable restoreFailedTask = RestoreFailedRunnable.INSTANCE;
            CommonGLQueueMessage commonGLQueueMessage = commonQueueMessage;
            commonGLQueueMessage.run(restoreFailedTask);
        } else {
            PurchaseManager.Companion.getInstance().restorePurchases(new PurchaseCallback() {
                @Override
                public boolean onCompleteStoreProcess(ResultCode result) {
                    PurchaseManager.Companion companion = PurchaseManager.Companion;
                    companion.getInstance().finishProcess();
                    JSONArray json = new JSONArray();
                    // Item ids are collected only for the two success codes. Any other result
                    // leaves the array empty, and RestoreResultRunnable reports
                    // PurchaseTypeFailed.
                    if (result == ResultCode.SUCCESS || result == ResultCode.SUCCESS_BUT_NO_PURCHASED_ITEM) {
                        for (String itemId : companion.getInstance().getPurchasedItemIds()) {
                            json.put(itemId);
                        }
                    }
                    RestoreResultRunnable restoreResultTask = new RestoreResultRunnable(result, json);
                    CommonGLQueueMessage commonGLQueueMessage = SSGameIAP.INSTANCE.getCommonQueueMessage();
                    if (commonGLQueueMessage != null) {
                        commonGLQueueMessage.run(restoreResultTask);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * These static setters and the instance setters below write the same fields, so either may be
     * used.
     */
    public static final void setActivity(Activity activity) {
        act = activity;
    }

    public static final void setApplication(Application application) {
        app = application;
    }

    public static final void setQueueMessage(CommonGLQueueMessage commonGLQueueMessage) {
        commonQueueMessage = commonGLQueueMessage;
    }

    public final Activity getAct() {
        return act;
    }

    public final Application getApp() {
        return app;
    }

    public final CommonGLQueueMessage getCommonQueueMessage() {
        return commonQueueMessage;
    }

    public final JSONObject getExtraData() {
        return extraData;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final StoreType getPublishingStore() {
        return publishingStore;
    }

    public final void setAct(Activity activity) {
        act = activity;
    }

    public final void setApp(Application application) {
        app = application;
    }

    public final void setCommonQueueMessage(CommonGLQueueMessage commonGLQueueMessage) {
        commonQueueMessage = commonGLQueueMessage;
    }

    public final void setExtraData(JSONObject extraData) {
        SSGameIAP.extraData = extraData;
    }

    public final void setHandler(Handler handler) {
        SSGameIAP.handler = handler;
    }

    public final void setPublishingStore(StoreType storeType) {
        publishingStore = storeType;
    }
}
