/*
 * Forwards a completed restore to native code. Both success codes send the collected ids as JSON
 * array text with the PurchaseTypeRestored ordinal. Every other result code sends "[]" with
 * PurchaseTypeFailed.
 */
package kr.co.sysavan;

import kr.co.sysavan.SSGameIAP.SSGameIAPPurchaseType;
import kr.co.sysavan.ssiap.PurchaseManager.ResultCode;

import org.json.JSONArray;

final class RestoreResultRunnable implements Runnable {
    final ResultCode resultCode;
    final JSONArray json;

    RestoreResultRunnable(ResultCode resultCode, JSONArray json) {
        this.resultCode = resultCode;
        this.json = json;
    }

    @Override
    public final void run() {
        if (this.resultCode == ResultCode.SUCCESS || this.resultCode == ResultCode.SUCCESS_BUT_NO_PURCHASED_ITEM) {
            String restoredIds = this.json.toString();
            SSGameIAP.SSGameIAP_RestoreProductResult(restoredIds, SSGameIAPPurchaseType.PurchaseTypeRestored.ordinal());
            return;
        }
        SSGameIAP.SSGameIAP_RestoreProductResult("[]", SSGameIAPPurchaseType.PurchaseTypeFailed.ordinal());
    }
}
