package kr.co.sysavan.anicommon

/**
 * Stateless Runnable that calls the native playback-complete notification when run.
 */
internal object NotifyCompleteTask : Runnable {

    override fun run() {
        MoviePlayerProxy.nativeNotifyOnMoviePlayerComplete()
    }
}
