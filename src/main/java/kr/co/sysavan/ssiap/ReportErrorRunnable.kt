/*
 * Reports ERROR_ETC with an empty message to the PurchaseManager singleton.
 */
package kr.co.sysavan.ssiap

internal object ReportErrorRunnable : Runnable {
    override fun run() {
        PurchaseManager.getInstance().onStoreResult(
            PurchaseManager.ResultCode.ERROR_ETC,
            ""
        )
    }
}
