/*
 * Tells native code that a restore failed, passing an empty JSON id array and the
 * PurchaseTypeFailed ordinal. One shared instance is reused.
 */
package kr.co.sysavan;

import kr.co.sysavan.SSGameIAP.SSGameIAPPurchaseType;

final class RestoreFailedRunnable implements Runnable {
    public static final RestoreFailedRunnable INSTANCE = new RestoreFailedRunnable();

    private RestoreFailedRunnable() {
    }

    @Override
    public final void run() {
        SSGameIAP.SSGameIAP_RestoreProductResult("[]", SSGameIAPPurchaseType.PurchaseTypeFailed.ordinal());
    }
}
