/*
 * Receives MoviePlayerHelper callbacks and turns each one, except video size, into a Runnable
 * handed to MoviePlayerProxy.queueMessage, which ends in a native notify call. Events are dropped
 * when queueMessage is null. PlayingInfoTask and PrepareCompleteTask keep the PlaybackState object
 * and read its fields only when run.
 */
package kr.co.sysavan.anicommon

import kr.co.sysavan.ssmovieplayer.MoviePlayer
import kr.co.sysavan.ssmovieplayer.MoviePlayerHelper

internal class PlayerEventListener : MoviePlayerHelper.PlayerListener {

    override fun onPlayingComplete(
        ssmph: MoviePlayerHelper,
        item: MoviePlayerHelper.PlayItem,
        info: MoviePlayer.PlaybackState
    ) {
        MoviePlayerProxy.queueMessage?.run(NotifyCompleteTask)
    }

    override fun onPlayingError(
        ssmph: MoviePlayerHelper, item: MoviePlayerHelper.PlayItem,
        info: MoviePlayer.PlaybackState, what: Int, extra: Int
    ) {
        MoviePlayerProxy.queueMessage?.run(NotifyErrorTask)
    }

    override fun onPlayingInfo(
        ssmph: MoviePlayerHelper, item: MoviePlayerHelper.PlayItem,
        info: MoviePlayer.PlaybackState
    ) {
        MoviePlayerProxy.queueMessage?.run(PlayingInfoTask(info))
    }

    override fun onPrepareComplete(
        ssmph: MoviePlayerHelper, item: MoviePlayerHelper.PlayItem,
        info: MoviePlayer.PlaybackState, playing: Boolean
    ) {
        MoviePlayerProxy.queueMessage?.run(PrepareCompleteTask(playing, info))
    }

    override fun onScreenShotReceived(
        ssmph: MoviePlayerHelper, item: MoviePlayerHelper.PlayItem,
        fileData: ByteArray
    ) {
        MoviePlayerProxy.queueMessage?.run(ScreenShotTask(fileData))
    }

    override fun onVideoSizeInfo(
        ssmph: MoviePlayerHelper, item: MoviePlayerHelper.PlayItem,
        width: Int, height: Int
    ) {
        // Not sent through queueMessage: the size goes straight to the current videoView on the
        // callback's thread and is ignored when no view exists.
        MoviePlayerProxy.videoView?.setVideoSize(width, height)
    }

}
