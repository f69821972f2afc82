package kr.co.sysavan.pinkfongid.membership.data.param

import kr.co.sysavan.pinkfongid.membership.data.Result

/** The market's purchases restored; the callback gets Result.Success(List<IAPReceipt.Google>). */
sealed class RestoreParams(val callback: (Result<*>) -> Unit) {
    /** A full restore lists every purchase of the account; a partial one only those not acknowledged yet. */
    class Google(private val fullRestore: Boolean, callback: (Result<*>) -> Unit) : RestoreParams(callback) {
        fun isFullRestore() = fullRestore

        class Builder {
            var fullRestore: Boolean = true
            var callback: (Result<*>) -> Unit = {}
            fun build() = Google(fullRestore, callback)
        }
    }
}
