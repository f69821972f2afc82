/*
 * Turns a store product query result into one native SSGameIAP_ProductInfoResult call per non-null
 * product. Each product's micro-unit price string becomes a two-decimal amount, a missing currency
 * code becomes an empty string, and the country comes from the device's default locale rather than
 * the store. The store's own display price, itemPrice, is passed through unchanged.
 */
package kr.co.sysavan;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kr.co.sysavan.ssiap.PurchaseManager;

final class ProductInfoRunnable implements Runnable {
    final boolean success;
    final Map products;

    ProductInfoRunnable(boolean success, Map products) {
        this.success = success;
        this.products = products;
    }

    @Override
    public final void run() {
        String formattedPrice;
        // A failed query or a null map produces no native call at all, so the caller hears nothing
        // for those ids.
        if (this.success) {
            Map map = this.products;
            if (map != null) {
                for (String productId : (Set<String>) map.keySet()) {
                    PurchaseManager.ProductInfo productInfo = (PurchaseManager.ProductInfo) map.get(productId);
                    if (productInfo != null) {
                        // An empty or unparseable micros string gives an empty formatted price.
                        // The product is still reported.
                        if (productInfo.getPriceAmountMicros().length() > 0) {
                            try {
                                // The micros value is divided by one million: "1990000" gives
                                // 1.99, formatted as "1.99", and "1234567" gives "1.23". Locale.US
                                // keeps the decimal separator a dot on every device.
                                double price = Double.parseDouble(productInfo.getPriceAmountMicros()) / 1000000.0d;
                                formattedPrice = String.format(Locale.US, "%.2f", price);
                            } catch (NumberFormatException e) {
                                Log.e("SSGameIAP", "", e);
                                formattedPrice = "";
                            }
                        } else {
                            formattedPrice = "";
                        }
                        String priceCurrencyCode = !TextUtils.isEmpty(productInfo.getPriceCurrencyCode()) ? productInfo.getPriceCurrencyCode() : "";
                        Locale locale = Locale.getDefault();
                        String country = locale.getCountry();
                        String itemName = productInfo.getItemName();
                        String itemPrice = productInfo.itemPrice;
                        SSGameIAP.SSGameIAP_ProductInfoResult(productId, itemName, itemPrice, formattedPrice, priceCurrencyCode, country);
                    }
                }
            }
        }
    }
}
