// Stand-in for the game's native side of SSGameIAP: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.SSGameIAP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Three static result callbacks, each recorded under SSGameIAP.class with its arguments in order
 * and no other effect.
 */
@Implements(SSGameIAP.class)
public class ShadowSSGameIAP {
    @Implementation
    protected static void SSGameIAP_ProductInfoResult(String productId, String itemName, String itemPrice, String formattedPrice,
            String currencyCode, String countryCode) {
        NativeCalls.record(SSGameIAP.class, "SSGameIAP_ProductInfoResult", productId, itemName, itemPrice, formattedPrice,
                currencyCode, countryCode);
    }

    @Implementation
    protected static void SSGameIAP_PurchaseProductResult(String productId, int purchaseType) {
        NativeCalls.record(SSGameIAP.class, "SSGameIAP_PurchaseProductResult", productId, purchaseType);
    }

    @Implementation
    protected static void SSGameIAP_RestoreProductResult(String productIdsJson, int purchaseType) {
        NativeCalls.record(SSGameIAP.class, "SSGameIAP_RestoreProductResult", productIdsJson, purchaseType);
    }
}
