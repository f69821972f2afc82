package kr.co.sysavan.ssiap

import android.content.DialogInterface

internal class CancelRunnableListener(
    private val runnable: Runnable,
    ignored: String
): DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        runnable.run()
    }

}
