package kr.co.sysavan.anicommon

/**
 * Main-thread task that pauses the current player, or does nothing if none exists.
 */
internal object PausePlaybackTask : Runnable {

    override fun run() {
        MoviePlayerProxy.moviePlayerHelper?.pause()
    }
}
