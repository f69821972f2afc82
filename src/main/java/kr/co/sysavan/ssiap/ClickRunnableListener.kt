/*
 * Wraps a Runnable as a dialog click listener that runs it for any button.
 */
package kr.co.sysavan.ssiap

import android.content.DialogInterface

internal class ClickRunnableListener(
    private val runnable: Runnable,
    ignored: String
): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        runnable.run()
    }
}
