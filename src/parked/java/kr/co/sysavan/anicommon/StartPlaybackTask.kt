/*
 * Main-thread playback setup. It makes the GL surface translucent and replaces the placeholder's
 * children with a MovieView that fills it and uses the stored viewMode. It then creates a new
 * MoviePlayerHelper bound to that view's surface with a fresh PlayerEventListener. If the
 * placeholder is gone, only the translucency change happens.
 */
package kr.co.sysavan.anicommon

import kr.co.sysavan.ssmovieplayer.MoviePlayerHelper
import kr.co.sysavan.ssmovieplayer.MovieView
import org.cocos2dx.lib.Cocos2dxGLSurfaceView

internal object StartPlaybackTask : Runnable {

    override fun run() {
        Cocos2dxGLSurfaceView.setFormatTranslucent()

        MoviePlayerProxy.placeHolder.get()?.let { viewGroup ->
            viewGroup.removeAllViews()

            MoviePlayerProxy.videoView = MovieView(viewGroup.context)
            viewGroup.addView(MoviePlayerProxy.videoView, -1, -1)
            MoviePlayerProxy.videoView?.setViewMode(MoviePlayerProxy.viewMode)

            MoviePlayerProxy.moviePlayerHelper = MoviePlayerHelper(viewGroup.context)

            MoviePlayerProxy.moviePlayerHelper?.let {
                it.setSurfaceView(MoviePlayerProxy.videoView?.surfaceView)
                it.setListener(PlayerEventListener())
            }
        }
    }
}
