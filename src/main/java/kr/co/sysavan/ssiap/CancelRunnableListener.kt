/*
 * Wraps a Runnable as a dialog cancel listener that runs it on each cancel.
 */
package kr.co.sysavan.ssiap

import android.content.DialogInterface

internal class CancelRunnableListener(
    private val runnable: Runnable,
    ignored: String
): DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        runnable.run()
    }

}
