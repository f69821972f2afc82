package kr.co.sysavan.anicommon

/**
 * Applies the stored viewMode to the current MovieView, if one exists.
 */
internal object ViewModeTask : Runnable {

    override fun run() {
        MoviePlayerProxy.videoView?.setViewMode(MoviePlayerProxy.viewMode)
    }
}
