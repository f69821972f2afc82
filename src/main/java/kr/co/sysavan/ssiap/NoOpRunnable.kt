/*
 * Shared Runnable whose run does nothing, for spots where no action is wanted.
 */
package kr.co.sysavan.ssiap

internal object NoOpRunnable : Runnable {
    override fun run() {}
}
