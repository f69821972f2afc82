/*
 * Bridges native code to an ExoPlayerHelper shown inside a ViewGroup that native code supplies.
 * Native code first registers the container with setPlaceHolder, then startMoviePlayer builds a
 * fresh player and starts it. Loading, seeking, pausing and ending are each posted to the
 * activity's lifecycle scope, so they run on the main thread and are silently dropped when no
 * activity exists. Player events and a once-a-second playback report go back to native code as
 * blocks queued on SharedGLQueue.
 */
package kr.co.sysavan.cocos2dx.common

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kr.co.sysavan.exoplayer_npk.ExoPlayerHelper
import kr.co.sysavan.sscore.Logger
import kr.co.sysavan.ssgamelib.SharedGLQueue
import org.cocos2dx.lib.Cocos2dxActivity
import scheduling.launchRepeat
import video.MovieView

@SuppressLint("StaticFieldLeak")
object MoviePlayerProxy {
    @JvmField
    val logger: Logger = Logger.getLogger {}
    // ViewMode
    // Used as parameter value of setViewMode
    const val VIEWMODE_SCALE_FIT_XY = 0;
    const val VIEWMODE_SCALE_ORIGINAL = 1;
    const val VIEWMODE_SCALE_FIT_WIDTH = 2;
    const val VIEWMODE_SCALE_FIT_HEIGHT = 3;
    const val VIEWMODE_SCALE_FULL_CROP = 4;
    const val VIEWMODE_SCALE_FULL_INSIDE = 5;
    const val VIEWMODE_CUSTOM = 0xFFFF;

    @JvmField
    var exoPlayerHelper: ExoPlayerHelper? = null

    @JvmField
    var placeHolder: WeakReference<ViewGroup?> = WeakReference(null)
    /**
     * Last requested mode, kept so that a newly created player gets the same scaling.
     */
    private var viewModeScale: Int = VIEWMODE_SCALE_FIT_XY

    /**
     * Every native notification in this object is called only from a block queued on
     * SharedGLQueue, never straight from a player callback.
     */
    external fun nativeNotifyOnPrepareComplete(
        ready: Boolean,
        width: Int,
        height: Int
    )

    external fun nativeNotifyOnPlayingInfo(
        playing: Boolean,
        position: Int,
        duration: Int
    )

    external fun nativeNotifyOnScreenShotReceived(
        data: ByteArray
    )

    external fun nativeNotifyOnMoviePlayerComplete()

    external fun nativeNotifyOnMoviePlayerError()

    /**
     * Releases any previous helper and clears the container first, so only one MovieView is ever
     * attached. It touches views, so it runs from startMoviePlayer's main-thread coroutine.
     */
    fun createExoPlayer() {
        exoPlayerHelper?.release()
        exoPlayerHelper = null
        val parent = placeHolder.get()!!.apply {
            removeAllViews()
        }
        val videoView = MovieView(parent.context).also {
            parent.addView(it, MATCH_PARENT, MATCH_PARENT)
        }

        exoPlayerHelper = ExoPlayerHelper(Cocos2dxActivity.getActivity()!!, videoView).apply {
            onComplete = { SharedGLQueue.INSTANCE.enqueue { nativeNotifyOnMoviePlayerComplete() } }
            onError = { SharedGLQueue.INSTANCE.enqueue { nativeNotifyOnMoviePlayerError() } }
            onPrepared = { ready, width, height -> SharedGLQueue.INSTANCE.enqueue { nativeNotifyOnPrepareComplete(ready, width, height) } }
            onScreenShot = { data -> SharedGLQueue.INSTANCE.enqueue { nativeNotifyOnScreenShotReceived(data) } }
            scope.launchRepeat(0L, 1000L) {
                // report the playback state once a second
                notifyPlayingInfo()
            }
        }
        // Mode changes made while no helper existed were only stored, so they are applied here.
        setViewMode(viewModeScale)
    }

    @JvmStatic
    fun setViewMode(viewMode: Int) {
        viewModeScale = viewMode
        // With no helper yet, the mode is only remembered in viewModeScale.
        exoPlayerHelper?.scope?.launch {
            exoPlayerHelper?.setViewMode(viewMode)
        }
    }

    @JvmStatic
    fun endMoviePlayer() {
        val scope = getMainScope() ?: return
        scope.launch {
            exoPlayerHelper?.close()
            // Completion is sent even when no helper exists, so native code hears that the movie
            // ended whenever an activity is present.
            SharedGLQueue.INSTANCE.enqueue { nativeNotifyOnMoviePlayerComplete() }
        }
    }

    private fun getMainScope(): LifecycleCoroutineScope? {
        return Cocos2dxActivity.getActivity()?.lifecycleScope
    }

    @JvmStatic
    fun loadMovie(path: String) {
        val scope = getMainScope() ?: return
        scope.launch {
            exoPlayerHelper?.setResource(path)
        }
    }

    @JvmStatic
    fun loadMovieNPK(
        npkPath: String, movieName: String, imgName: String
    ) {
        val scope = getMainScope() ?: return
        scope.launch {
            exoPlayerHelper?.setResourceV2(npkPath, movieName, imgName)
        }
    }

    /**
     * Without force it reports only while playing. With force it also reports when paused, then
     * ready is false. For example, paused at 5000 ms of a 60000 ms clip, it sends (false, 5000,
     * 60000).
     */
    fun notifyPlayingInfo(force: Boolean = false) {
        exoPlayerHelper?.run {
            val player = this.player
            if (force || player.isPlaying) {
                val ready = player.isPlaying
                val position = player.currentPosition.toInt()
                val duration = player.duration.toInt()

                SharedGLQueue.INSTANCE.enqueue { nativeNotifyOnPlayingInfo(ready, position, duration) }
            }
        }
    }

    @JvmStatic
    fun pause() {
        val scope = getMainScope() ?: return
        scope.launch { exoPlayerHelper?.pause() }
    }

    @JvmStatic
    fun play() {
        val scope = getMainScope() ?: return
        scope.launch { exoPlayerHelper?.play() }
    }

    @JvmStatic
    fun seek(msec: Int) {
        val scope = getMainScope() ?: return
        scope.launch { exoPlayerHelper?.seekTo(msec) }
    }

    @JvmStatic
    fun setPlaceHolder(view: ViewGroup?) {
        // Must be called before startMoviePlayer, which needs this container.
        placeHolder = WeakReference(view)
    }

    @JvmStatic
    fun startMoviePlayer() {
        val scope = getMainScope() ?: return
        scope.launch {
            // The player is rebuilt on every start, so playback always begins with a new helper.
            createExoPlayer()
            exoPlayerHelper?.play()
        }
    }

}
