/*
 * Shows a bitmap as a popup view scaled to fit the display and lets callers lay clickable overlays
 * on regions given in image pixels. One scale factor is computed at construction from the display
 * and image sizes. The view and every overlay are sized by that factor times 0.95, so the overlays
 * line up with the drawn image.
 */
package kr.co.sysavan.sspatcher.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import kotlin.math.min
import kr.co.sysavan.sspatcher.Logger

@SuppressLint("ViewConstructor")
class DefaultImagePopupView(context: Context, image: Bitmap) : RelativeLayout(context) {

    /**
     * Must be declared above the init block, because property initializers and init blocks run in
     * source order and setupView reads scale.
     */
    private val scale: Float = calculateScale(image)

    init {
        setupView(image)
    }

    private fun calculateScale(image: Bitmap): Float {
        val defaultDisplay: Display?
        val outMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            defaultDisplay = context.display
            defaultDisplay?.getRealMetrics(outMetrics)
        } else {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            defaultDisplay = windowManager.defaultDisplay
            defaultDisplay.getMetrics(outMetrics)
        }
        return try {
            val point = Point()
            defaultDisplay?.getSize(point)
            val widthScale = point.x.toFloat() / image.width
            val heightScale = point.y.toFloat() / image.height
            // Taking the smaller ratio fits the whole image. For example, a 1080x1920 display and
            // a 540x1200 image give 2.0 and 1.6, so the result is 1.6.
            min(widthScale, heightScale)
        } catch (e: Exception) {
            Logger.log("DefaultImagePopupView", e.toString())
            // Falls back to drawing at the image's own size.
            1f
        }
    }

    private fun setupView(image: Bitmap) {
        setBackgroundColor(Color.TRANSPARENT)
        addView(ImageView(context).apply {
            setImageBitmap(image)
            // Stretching is harmless here because both sides of the view use the same factor,
            // which keeps the aspect ratio up to integer truncation.
            scaleType = ImageView.ScaleType.FIT_XY
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        layoutParams = LayoutParams((image.width * scale * 0.95f).toInt(), (image.height * scale * 0.95f).toInt())
    }

    // Scales the given rect in place, as the image is drawn (95 % of the scale), and places a clickable overlay over that area.
    fun addClickableArea(rect: Rect, clickListener: OnClickListener?) {
        View(context).apply { setOnClickListener(clickListener) }.also {
            rect.set((rect.left * scale * 0.95f).toInt(), (rect.top * scale * 0.95f).toInt(), (rect.right * scale * 0.95f).toInt(), (rect.bottom * scale * 0.95f).toInt())
            // The margins offset the overlay from this layout's top-left corner, where the image
            // starts.
            addView(it, LayoutParams(rect.width(), rect.height()).apply {
                leftMargin = rect.left
                topMargin = rect.top
            })
        }
    }
}
