/*
 * Reports ERROR_PURCHASED_ALREADY with an empty message to the state runnable's purchase manager.
 */
package kr.co.sysavan.ssiap

internal class PurchasedAlreadyRunnable(
    private val stateRunnable: PurchaseStateRunnable
) : Runnable {
    override fun run() {
        stateRunnable.purchaseManager.onStoreResult(
            PurchaseManager.ResultCode.ERROR_PURCHASED_ALREADY, ""
        )
    }
}
