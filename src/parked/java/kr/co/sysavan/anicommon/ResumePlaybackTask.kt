package kr.co.sysavan.anicommon

/**
 * Main-thread task that resumes the current player, or does nothing if none exists.
 */
internal object ResumePlaybackTask : Runnable {

    override fun run() {
        MoviePlayerProxy.moviePlayerHelper?.resume()
    }
}
