/*
 * Plays video onto a SurfaceView through one MediaPlayer that is thrown away and rebuilt on every
 * play call. Each play overload first clears pending retries. If the surface does not exist yet,
 * it reschedules itself 50 ms later on the main looper and returns false. Otherwise playInternal
 * releases the old player, wires forwarding listeners and starts a render-start poll, then the
 * overload sets the data source and prepares synchronously. Playback is started from the
 * video-size callback, and the surface callbacks toggle the flag that gates every play call.
 */
package kr.co.sysavan.ssgamelib

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.IOException

class SSMoviePlayer(private val context: Context, surfaceView: SurfaceView) : SurfaceHolder.Callback {
    /**
     * Replaced by playInternal and set to null by release, so callers holding it must re-read it
     * after each play.
     */
    var mediaPlayer: MediaPlayer? = null
        private set
    private var isSurfaceCreated = false
    var onPreparedListener: MediaPlayer.OnPreparedListener? = null
    var onErrorListener: MediaPlayer.OnErrorListener? = null
    var onBufferingUpdateListener: MediaPlayer.OnBufferingUpdateListener? = null
    var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    /**
     * Holds only pending play retries; every play and release clears it first, so at most the
     * latest request is retried.
     */
    var playHandler = Handler(Looper.getMainLooper())
    private lateinit var surfaceHolder: SurfaceHolder
    /**
     * Runs the render-start poll; init reassigns it to a Handler on the constructing thread's
     * looper.
     */
    private var handler = Handler(Looper.getMainLooper())

    // Polls until the playback position advances, then notifies the render-start listener.
    private val mCheckerRenderStart = object : Runnable {
        override fun run() {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.currentPosition > 0) {
                    if (onRenderStartAtFirst != null) {
                        onRenderStartAtFirst!!.onRenderStartFromFirst()
                    }
                } else {
                    // Rechecks every 100 ms until the position passes 0, the player becomes null,
                    // or completion or error removes the runnable; when the position advances, the
                    // poll stops even if no listener is set.
                    handler.postDelayed(this, 100)
                }
            }
        }
    }

    fun play(fd: FileDescriptor): Boolean {
        playHandler.removeCallbacksAndMessages(null)
        // Example: play(fd) called before surfaceCreated returns false and retries every 50 ms
        // until the flag turns true.
        if (!isSurfaceCreated) {
            playHandler.postDelayed(object : Runnable {
                override fun run() {
                    play(fd)
                }
            }, 50)
            return false
        }
        // Must precede setDataSource because it creates the fresh player the source is attached
        // to.
        playInternal()
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.setDataSource(fd)
                // prepare() blocks the calling thread until the source is ready, so the prepared
                // listener has fired before this returns.
                mediaPlayer!!.prepare()
            }
        } catch (_: FileNotFoundException) {
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun play(path: String): Boolean {
        playHandler.removeCallbacksAndMessages(null)
        if (!isSurfaceCreated) {
            playHandler.postDelayed(object : Runnable {
                override fun run() {
                    play(path)
                }
            }, 50)
            return false
        }
        playInternal()
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.setDataSource(path)
                mediaPlayer!!.prepare()
            }
        } catch (_: FileNotFoundException) {
            // In this overload a missing file returns false.
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun play(resId: Int): Boolean {
        playHandler.removeCallbacksAndMessages(null)
        if (!isSurfaceCreated) {
            playHandler.postDelayed(object : Runnable {
                override fun run() {
                    play(resId)
                }
            }, 50)
            return false
        }
        playInternal()
        try {
            // The offset and length limit reading to the resource's slice of the packaged file;
            // use closes the descriptor after prepare returns or throws.
            context.resources.openRawResourceFd(resId).use { afd ->
                if (mediaPlayer != null) {
                    mediaPlayer!!.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                    )
                    mediaPlayer!!.prepare()
                }
            }
        } catch (_: FileNotFoundException) {
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * The caller owns this descriptor; it is not closed here.
     */
    fun play(afd: AssetFileDescriptor): Boolean {
        playHandler.removeCallbacksAndMessages(null)
        if (!isSurfaceCreated) {
            playHandler.postDelayed(object : Runnable {
                override fun run() {
                    play(afd)
                }
            }, 50)
            return false
        }
        playInternal()
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.setDataSource(
                    afd.fileDescriptor,
                    afd.startOffset,
                    afd.length
                )
                mediaPlayer!!.prepare()
            }
        } catch (_: FileNotFoundException) {
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun release()
    {
        // Clearing retries first stops a queued play from recreating a player after release.
        playHandler.removeCallbacksAndMessages(null)
        if(null != mediaPlayer)
        {
            // Muting before stop and release is the teardown order used here.
            mediaPlayer!!.setVolume(0.0f,0.0f)
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
        }
        mediaPlayer = null
    }

    fun pause(): Boolean {
        // Returns true only when a pause actually happened; a prepared but not yet started player
        // reports false.
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            return true
        }
        return false
    }

    fun resume(): Boolean {
        // Starts whenever the player exists and is not playing, so it also starts a prepared
        // player that never started.
        if (mediaPlayer != null && !mediaPlayer!!.isPlaying) {
            mediaPlayer!!.start()
            return true
        }
        return false
    }

    private fun playInternal() {

        if (null != mediaPlayer) {
            release()
        }
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mediaPlayer = MediaPlayer()
        if (null != mediaPlayer) {
            // Binds output to the holder captured in init; this needs the surface created, which
            // the play overloads check first.
            mediaPlayer!!.setDisplay(surfaceHolder)
            // Each wrapper reads the public listener property when the event fires, so listeners
            // assigned after play still receive events.
            mediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {
                    if (null != onPreparedListener) {
                        onPreparedListener!!.onPrepared(mp)
                    }
                }
            })
            mediaPlayer!!.setOnBufferingUpdateListener(object : MediaPlayer.OnBufferingUpdateListener {
                override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
                    if (null != onBufferingUpdateListener) {
                        onBufferingUpdateListener!!.onBufferingUpdate(mp, percent)
                    }
                }
            })
            mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    // Ends the render-start poll so it does not keep polling after playback ends.
                    handler.removeCallbacks(mCheckerRenderStart)
                    if (null != onCompletionListener) {
                        onCompletionListener!!.onCompletion(mp)
                    }
                }
            })
            mediaPlayer!!.setOnVideoSizeChangedListener(object : MediaPlayer.OnVideoSizeChangedListener {
                override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
                    if (null != mediaPlayer) {
                        // Playback begins here once the video dimensions are known, not in the
                        // prepared callback.
                        mediaPlayer!!.start()
                    }
                }
            })
            mediaPlayer!!.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                    handler.removeCallbacks(mCheckerRenderStart)
                    if (null != onErrorListener) {
                        onErrorListener!!.onError(mp, what, extra)
                    }
                    // Returning false makes MediaPlayer also invoke the completion listener after
                    // an error.
                    return false
                }
            })
        }
        // Removing before posting keeps exactly one poll running when play is called repeatedly.
        handler.removeCallbacks(mCheckerRenderStart)
        handler.post(mCheckerRenderStart)
    }

    interface OnRenderStartAtFirst {
        fun onRenderStartFromFirst()
    }

    /**
     * Notified at most once per play, when the playback position first exceeds 0.
     */
    var onRenderStartAtFirst: OnRenderStartAtFirst? = null

    override fun surfaceCreated(holder: SurfaceHolder) {
        isSurfaceCreated = true
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Later play calls will wait for a new surface; the current player is not stopped here.
        isSurfaceCreated = false
    }

    init {
        surfaceHolder = surfaceView.holder
        surfaceHolder.addCallback(this)
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // Handler() binds to the current thread's looper, so construction must happen on a looper
        // thread.
        handler = Handler()
    }
}
