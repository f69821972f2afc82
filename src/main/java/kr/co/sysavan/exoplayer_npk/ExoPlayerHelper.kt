package kr.co.sysavan.exoplayer_npk

import android.net.Uri
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kr.co.sysavan.android_npk2.NpkLoader
import kr.co.sysavan.sscore.Logger
import video.MovieView

/**
 * Plays a movie on ExoPlayer in a [MovieView]: a file, an asset ("assets/…"), a URL, or an entry of an
 * NPK package. Pauses and resumes with the activity, and is released when the activity is destroyed.
 */
class ExoPlayerHelper(activity: AppCompatActivity, @JvmField val container: MovieView) {
    /**
     * When true, the activity's pause and resume are meant to leave the player alone.
     */
    @JvmField
    var ignoreLifecycle = false

    /**
     * Whether the movie was playing when the activity paused, so resuming can restart only a movie
     * that was running.
     */
    @JvmField
    var wasPlaying = false

    @JvmField
    val player: ExoPlayer = ExoPlayer.Builder(activity).build()

    val scope = MainScope()

    /** complete */
    var onComplete: () -> Unit = {}

    /** error */
    var onError: () -> Unit = {}

    /** prepared (ready, width, height) */
    var onPrepared: (Boolean, Int, Int) -> Unit = { _, _, _ -> }

    /** screenshot */
    var onScreenShot: (ByteArray) -> Unit = {}

    private val logger = Logger.getLogger {}
    private val lifecycle = activity.lifecycle
    private val observer = ExoPlayerActivityLifecycleObserver(this)
    private var prepared = false

    init {
        player.setVideoTextureView(container.view)
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // The prepared flag makes onPrepared fire once per source. Later READY states
                // after a seek or buffering don't repeat it.
                if (state == Player.STATE_READY && !prepared) {
                    prepared = true
                    val format = player.videoFormat
                    // Width and height are 0 when the player has no video format, as for an
                    // audio-only source.
                    val width = format?.width ?: 0
                    val height = format?.height ?: 0
                    container.setVideoSize(width, height)
                    onPrepared(true, width, height)
                } else if (state == Player.STATE_ENDED) {
                    onComplete()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                logger.e("playback failed", error)
                onError()
            }

            // Keeps the view's aspect in step when the stream's size changes after preparing.
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                container.setVideoSize(videoSize.width, videoSize.height)
            }
        })
        lifecycle.addObserver(observer)
    }

    /** A URL, an asset as "assets/<name>", or a file path. */
    fun setResource(path: String) {
        val uri = when {
            path.contains("://") -> Uri.parse(path)
            path.startsWith("assets/") -> Uri.parse("asset:///" + path.removePrefix("assets/"))
            else -> Uri.fromFile(File(path))
        }
        // Reset so that the next READY state reports this new source.
        prepared = false
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
    }

    /** Plays the entry [movieName] of the NPK package [npkPath], and hands on its screenshot entry [imgName]. */
    fun setResourceV2(npkPath: String, movieName: String, imgName: String) {
        val uri = Uri.Builder().scheme("npk").path(npkPath).fragment(movieName).build()
        // The data source is built from npkPath and movieName directly. The npk uri only gives the
        // media item its identity.
        val source = ProgressiveMediaSource.Factory { NpkDataSource(npkPath, movieName) }
            .createMediaSource(MediaItem.fromUri(uri))
        prepared = false
        player.setMediaSource(source)
        player.prepare()
        // An empty imgName skips the screenshot. onScreenShot is called only when the whole entry
        // came back from a single read.
        val img = if (imgName.isEmpty()) null else NpkLoader.openEntity(npkPath, imgName)
        if (img != null) {
            val data = ByteArray(img.size())
            if (img.read(data, 0, data.size) == data.size) {
                onScreenShot(data)
            }
        }
    }

    fun play() {
        player.play()
    }

    fun pause() {
        player.pause()
    }

    fun seekTo(msec: Int) {
        player.seekTo(msec.toLong())
    }

    fun setViewMode(viewMode: Int) {
        container.setViewMode(viewMode)
    }

    /** Ends the movie: releases the player and takes its view off the screen. */
    fun close() {
        // After this the helper can't be used again, because its player is released.
        release()
        (container.parent as? ViewGroup)?.removeView(container)
    }

    fun release() {
        // Removed first, so lifecycle events no longer reach this helper once its player is
        // released.
        lifecycle.removeObserver(observer)
        scope.cancel()
        player.release()
    }
}
