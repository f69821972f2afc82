package kr.co.sysavan.anicommon

/**
 * Stateless Runnable that calls the native playback-error notification when run.
 */
internal object NotifyErrorTask : Runnable {

    override fun run() {
        MoviePlayerProxy.nativeNotifyOnMoviePlayerError()
    }
}
