/*
 * The setters store the mode or the video size and request a layout; onLayout sizes the
 * TextureView from the frame, the video size and the mode, then centers it. Until both video
 * dimensions are positive, the view fills the frame.
 */
package video

import android.content.Context
import android.view.TextureView
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import kr.co.sysavan.cocos2dx.common.MoviePlayerProxy
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** The movie's view: a TextureView that the player draws on, laid out inside this frame by the view mode. */
class MovieView(context: Context) : FrameLayout(context) {
    @JvmField
    val view = TextureView(context)
    var viewMode = MoviePlayerProxy.VIEWMODE_SCALE_FIT_XY
        private set
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setViewMode(mode: Int) {
        viewMode = mode
        requestLayout()
    }

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val h = bottom - top
        var vw = w
        var vh = h
        if (videoWidth > 0 && videoHeight > 0) {
            val sx = w.toFloat() / videoWidth
            val sy = h.toFloat() / videoHeight
            // The scale is frame over video: fit width uses sx, fit height uses sy, full crop
            // takes the larger so the video covers the frame, and full inside takes the smaller so
            // it fits. For example, a 1920x1080 video in a 1080x1920 frame gives sx 0.5625 and sy
            // about 1.78, so inside yields 1080x608 and crop yields 3413x1920.
            val scale = when (viewMode) {
                MoviePlayerProxy.VIEWMODE_SCALE_ORIGINAL -> 1f
                MoviePlayerProxy.VIEWMODE_SCALE_FIT_WIDTH -> sx
                MoviePlayerProxy.VIEWMODE_SCALE_FIT_HEIGHT -> sy
                MoviePlayerProxy.VIEWMODE_SCALE_FULL_CROP -> max(sx, sy)
                MoviePlayerProxy.VIEWMODE_SCALE_FULL_INSIDE -> min(sx, sy)
                else -> 0f // FIT_XY, CUSTOM: the whole frame
            }
            if (scale > 0f) {
                vw = (videoWidth * scale).roundToInt()
                vh = (videoHeight * scale).roundToInt()
            }
        }
        view.measure(MeasureSpec.makeMeasureSpec(vw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(vh, MeasureSpec.EXACTLY))
        // With full crop the view can exceed the frame, which gives negative offsets that split
        // the overflow evenly.
        val x = (w - vw) / 2
        val y = (h - vh) / 2
        view.layout(x, y, x + vw, y + vh)
    }
}
