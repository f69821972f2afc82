/*
 * Forwards prepare completion to native code. The playing flag is fixed at the callback, while
 * position and duration are read from PlaybackState when run.
 */
package kr.co.sysavan.anicommon

import kr.co.sysavan.ssmovieplayer.MoviePlayer

internal class PrepareCompleteTask(
    private val playing: Boolean,
    private val playbackState: MoviePlayer.PlaybackState
) : Runnable {

    override fun run() {
        MoviePlayerProxy.nativeNotifyOnPrepareComplete(
            playing,
            playbackState.currentPosition,
            playbackState.duration
        )
    }
}
