package kr.co.sysavan.anicommon

/**
 * Runnable that passes the received screenshot bytes unchanged to native code.
 */
internal class ScreenShotTask(private val fileData: ByteArray) : Runnable {

    override fun run() {
        MoviePlayerProxy.nativeNotifyOnScreenShotReceived(fileData)
    }
}
