/*
 * On the main thread, sets the GL surface opaque, releases the current player and empties the
 * placeholder, then clears the player and view references even when no player existed.
 */
package kr.co.sysavan.anicommon

import org.cocos2dx.lib.Cocos2dxGLSurfaceView

internal object EndPlaybackTask : Runnable {

    override fun run() {
        MoviePlayerProxy.moviePlayerHelper?.let {
            Cocos2dxGLSurfaceView.setFormatOpaque()

            it.release()

            MoviePlayerProxy.placeHolder.get()?.let { viewGroup ->
                viewGroup.removeAllViews()
            }
        }

        MoviePlayerProxy.moviePlayerHelper = null
        MoviePlayerProxy.videoView = null
    }
}
