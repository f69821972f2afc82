/*
 * Static entry points for movie playback, each exposed to Java through @JvmStatic. Most calls post
 * work to the main-looper handler. StartPlaybackTask builds the MovieView and MoviePlayerHelper
 * inside the placeholder. loadMovie, loadMovieNPK, seek, pause and play act on that helper, and
 * EndPlaybackTask releases it. A load that runs before startMoviePlayer's task finds a null helper
 * and does nothing. relayOnPause and relayOnResume run directly on the caller's thread. Player
 * events return to native code through the external notify functions, which the task objects call.
 */
package kr.co.sysavan.anicommon

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import java.io.File
import java.lang.ref.WeakReference
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage
import kr.co.sysavan.ssmovieplayer.MoviePlayerHelper
import kr.co.sysavan.ssmovieplayer.MovieView
import org.cocos2dx.lib.Cocos2dxGLSurfaceView

object MoviePlayerProxy {
    /**
     * Tasks posted here run on the UI thread in the order they were posted, so a load posted after
     * startMoviePlayer sees the new helper.
     */
    private val handler = Handler(Looper.getMainLooper())

    internal var moviePlayerHelper: MoviePlayerHelper? = null
    internal var videoView: MovieView? = null
    internal var viewMode: Int = 0
    /**
     * Held weakly so the proxy does not keep the view group alive; every use checks get() for
     * null.
     */
    internal var placeHolder: WeakReference<ViewGroup?> = WeakReference(null)
    /**
     * When this is null, PlayerEventListener drops player events instead of forwarding them to
     * native code.
     */
    internal var queueMessage: CommonGLQueueMessage? = null

    @JvmStatic
    fun setQueueMessage(commonGLQueueMessage: CommonGLQueueMessage?) {
        queueMessage = commonGLQueueMessage
    }

    /**
     * Implemented in native code; the notify tasks call these with values taken from player
     * callbacks.
     */
    external fun nativeNotifyOnMoviePlayerComplete()

    external fun nativeNotifyOnMoviePlayerError()

    external fun nativeNotifyOnPlayingInfo(playing: Boolean, currentPosition: Int, duration: Int)

    external fun nativeNotifyOnPrepareComplete(
        playing: Boolean,
        currentPosition: Int,
        duration: Int
    )

    external fun nativeNotifyOnScreenShotReceived(fileData: ByteArray)

    @JvmStatic
    fun endMoviePlayer() {
        handler.post(EndPlaybackTask)
    }

    @JvmStatic
    fun loadMovie(path: String) {
        handler.post {
            moviePlayerHelper?.let {
                // Only these two prefixes count as URLs, and the check is case-sensitive.
                val playItem = if (path.startsWith("http://")
                    || path.startsWith("https://")
                ) {
                    MoviePlayerHelper.PlayItem.FACTORY.fromUrl(path)
                } else {
                    // Paths under "assets/" are passed on relative to the assets folder
                    val localPath = if (path.startsWith("assets/")) {
                        "" + path.substring(7)
                    } else {
                        path
                    }

                    MoviePlayerHelper.PlayItem.FACTORY.fromPath(localPath)
                }

                it.play(playItem, 0)
            }
        }
    }

    @JvmStatic
    fun loadMovieNPK(npkPath: String, movieName: String, imgName: String) {
        handler.post {
            moviePlayerHelper?.let {
                val playItem = MoviePlayerHelper.PlayItem.FACTORY.fromNpk(
                    File(npkPath), movieName, imgName
                )

                it.play(playItem, 0)
            }
        }
    }

    @JvmStatic
    fun pause() {
        handler.post(PausePlaybackTask)
    }

    @JvmStatic
    fun play() {
        handler.post(ResumePlaybackTask)
    }

    @JvmStatic
    fun relayOnPause() {
        // Not posted, so stop is requested before this call returns.
        moviePlayerHelper?.stop()
    }

    @JvmStatic
    fun relayOnResume() {
        // Detaches the old surface, puts a new MovieView in the placeholder and gives its surface
        // to the helper. If the placeholder is gone, the previous videoView and its surface are
        // reused.
        moviePlayerHelper?.let { helper ->
            Cocos2dxGLSurfaceView.setFormatTranslucent()

            helper.setSurfaceView(null)

            placeHolder.get()?.let { holder ->
                holder.removeAllViews()
                videoView = MovieView(holder.context)
                holder.addView(videoView, -1, -1)
            }

            helper.setSurfaceView(videoView?.surfaceView)
            videoView?.setViewMode(viewMode)

            helper.reset()
        }
    }

    @JvmStatic
    fun seek(ms: Int) {
        handler.post {
            moviePlayerHelper?.seekTo(ms)
        }
    }

    @JvmStatic
    fun setPlaceHolder(viewGroup: ViewGroup?) {
        placeHolder = WeakReference(viewGroup)
    }

    @JvmStatic
    fun setViewMode(mode: Int) {
        // Stored before posting, so ViewModeTask and any view created later read the new mode.
        viewMode = mode
        handler.post(ViewModeTask)
    }

    @JvmStatic
    fun startMoviePlayer() {
        handler.post(StartPlaybackTask)
    }

}
