/*
 * Holds one pending product id from the sign-in launch until its result arrives.
 * handleActivityResult clears it on every login result and passes it to purchaseFlow.purchase with
 * false only on RESULT_OK.
 */
package productflow;

import android.app.Activity;
import android.content.Intent;

/** The product page's activity results: after the Pinkfong ID sign-in, the buy that waited for it. */
public final class ActivityResultDelegate {
    public static final int REQUEST_LOGIN = 1;
    private final PurchaseFlow purchaseFlow;
    private String productForLoginAfterPurchase;

    public ActivityResultDelegate(PurchaseFlow purchaseFlow) {
        this.purchaseFlow = purchaseFlow;
    }

    public String getProductForLoginAfterPurchase() {
        return productForLoginAfterPurchase;
    }

    public void setProductForLoginAfterPurchase(String productId) {
        this.productForLoginAfterPurchase = productId;
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        // The id is cleared before any check, so a cancelled or failed sign-in drops the waiting
        // buy, and a later result cannot reuse it.
        String productId = productForLoginAfterPurchase;
        productForLoginAfterPurchase = null;
        if (resultCode == Activity.RESULT_OK && productId != null) {
            purchaseFlow.purchase(productId, false);
        }
    }
}
