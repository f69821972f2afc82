/*
 * Runnable that reads the playing flag, position and duration from the held PlaybackState when run
 * and passes them to nativeNotifyOnPlayingInfo.
 */
package kr.co.sysavan.anicommon

import kr.co.sysavan.ssmovieplayer.MoviePlayer

internal class PlayingInfoTask(private val playbackState: MoviePlayer.PlaybackState) : Runnable {

    override fun run() {
        MoviePlayerProxy.nativeNotifyOnPlayingInfo(
            playbackState.playing,
            playbackState.currentPosition,
            playbackState.duration
        )
    }
}
