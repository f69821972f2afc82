// Stand-in for the Play Store's billing service behind BillingClient (the store's catalog, the account's
// purchases, the checkout screen). It answers unpaid: a checkout fails and nothing is owned, unless a test's own
// call sets the answer of the next checkout (payNextCheckout / cancelNextCheckout) or an owned purchase (own).
// Purchases are signed as Google signs them, with the key a test hands in (setSigningKey).
package com.android.billingclient.api;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayBillingService {
    private static final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static Boolean nextCheckoutPays;
    private static PrivateKey signingKey;
    private static int orders;

    /** The store's catalog: a product the store knows. */
    public static synchronized void addProduct(String sku, String title, String price, long micros, String currency) throws Exception {
        catalog.put(sku, new JSONObject().put("productId", sku).put("type", BillingClient.SkuType.INAPP).put("title", title)
                .put("price", price).put("price_amount_micros", micros).put("price_currency_code", currency));
    }

    /** The app's licence key pair, whose private half Google keeps and signs purchases with. */
    public static synchronized void setSigningKey(PrivateKey key) {
        signingKey = key;
    }

    /** The next checkout is paid (a test's own call). */
    public static synchronized void payNextCheckout() {
        nextCheckoutPays = true;
    }

    /** The next checkout is cancelled by the user (a test's own call). */
    public static synchronized void cancelNextCheckout() {
        nextCheckoutPays = false;
    }

    /** The account owns the product, bought earlier (a test's own call). */
    public static synchronized void own(String sku) throws Exception {
        buy(sku);
    }

    public static synchronized boolean isOwned(String sku) {
        return owned.containsKey(sku);
    }

    static synchronized List<SkuDetails> details(List<String> skus) {
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : skus) {
                if (catalog.containsKey(sku)) {
                    list.add(new SkuDetails(catalog.get(sku).toString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    static synchronized List<Purchase> owned() {
        List<Purchase> list = new ArrayList<>();
        for (JSONObject json : owned.values()) {
            list.add(purchase(json));
        }
        return list;
    }

    static void checkout(String sku, PurchasesUpdatedListener listener) {
        BillingResult result;
        List<Purchase> purchases = null;
        synchronized (PlayBillingService.class) {
            Boolean pays = nextCheckoutPays;
            nextCheckoutPays = null;
            if (!catalog.containsKey(sku)) {
                result = BillingClient.result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "unknown product");
            } else if (owned.containsKey(sku)) {
                result = BillingClient.result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "already owned");
            } else if (pays == null) {
                result = BillingClient.result(BillingClient.BillingResponseCode.ERROR, "not paid");
            } else if (!pays) {
                result = BillingClient.result(BillingClient.BillingResponseCode.USER_CANCELED, "canceled");
            } else {
                try {
                    purchases = List.of(purchase(buy(sku)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                result = BillingClient.result(BillingClient.BillingResponseCode.OK, "");
            }
        }
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases);
        }
    }

    static synchronized BillingResult consume(String token) {
        return change(token, true);
    }

    static synchronized BillingResult acknowledge(String token) {
        return change(token, false);
    }

    private static BillingResult change(String token, boolean consume) {
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            if (e.getValue().optString("purchaseToken").equals(token)) {
                if (consume) {
                    owned.remove(e.getKey());
                } else {
                    try {
                        e.getValue().put("acknowledged", true);
                    } catch (JSONException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
                return BillingClient.result(BillingClient.BillingResponseCode.OK, "");
            }
        }
        return BillingClient.result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "not owned");
    }

    private static JSONObject buy(String sku) throws Exception {
        orders++;
        JSONObject json = new JSONObject().put("orderId", "GPA.0000-" + orders).put("productId", sku)
                .put("purchaseState", 0).put("purchaseToken", "token-" + sku + "-" + orders).put("acknowledged", false);
        owned.put(sku, json);
        return json;
    }

    private static Purchase purchase(JSONObject json) {
        String data = json.toString();
        String signature = "";
        try {
            if (signingKey != null) {
                Signature s = Signature.getInstance("SHA1withRSA");
                s.initSign(signingKey);
                s.update(data.getBytes("UTF-8"));
                signature = Base64.getEncoder().encodeToString(s.sign());
            }
            return new Purchase(data, signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private PlayBillingService() {
    }
}
