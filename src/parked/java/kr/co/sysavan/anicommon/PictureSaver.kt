/*
 * Handles a taken picture. onPictureTaken launches a coroutine on the main dispatcher, and its job
 * decodes and crops the bytes on Dispatchers.Default. Back on main, the job marks the owning
 * CameraHelper as DoneTakingPicture and reports the result to its listener. The crop comes from
 * the preview's captureRateRt, a rectangle given in fractions of the frame. Its width and height
 * are swapped when displayOrientation is 90 or 270. Decoding is retried with a larger sample size
 * after OutOfMemoryError. Meanwhile, a post to CameraProxy.gHandler shows the uncropped bitmap in
 * the preview and stops the camera.
 */
package kr.co.sysavan.anicommon

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.hardware.Camera
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * path is passed unchanged to onCaptureComplete; the saved file's location comes from
 * owner.localFolder instead.
 */
internal class PictureSaver(private val owner: CameraHelper, private val path: String) : Camera.PictureCallback {

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        // Passing this coroutine's scope makes the async block below a child of this launch.
        GlobalScope.launch(Dispatchers.Main) { PictureSaveJob(data).invoke(this) }
    }

    inner class PictureSaveJob(private val data: ByteArray?) : suspend (CoroutineScope) -> Unit {

        // Decodes and crops the taken picture, saves it and reports the saved path to the listener.
        override suspend fun invoke(scope: CoroutineScope) {
            // Yields the saved file's absolute path, or an empty string when nothing was decoded,
            // cropped or saved.
            val realPath: String = scope.async(Dispatchers.Default) {

                if (data != null) {
                    Log.d(
                        CameraHelper.TAG,
                        "onPictureTaken datalen=" + data.size
                    )
                }

                // Width and height of this rectangle are fractions of the frame; for example, a
                // rect 0.5 wide keeps half the bitmap width.
                var rateRt = RectF(owner.preview?.captureRateRt)
                var rateWidth = rateRt.width()
                var rateHeight = rateRt.height()
                val orientation = owner.displayOrientation
                // A quarter-turn rotation means the width fraction applies to the decoded bitmap's
                // height, and the height fraction to its width.
                val swapOrientation =
                    orientation == 90 || orientation == 270
                if (swapOrientation) {
                    val temp = rateWidth
                    rateWidth = rateHeight
                    rateHeight = temp
                }

                var originalBm: Bitmap? = null
                var croppedBm: Bitmap? = null
                if (data != null) {

                    var inSampleSize = 1;
                    val options = BitmapFactory.Options()
                    // Bounds-only pass that fills outWidth and outHeight without allocating
                    // pixels.
                    options.inJustDecodeBounds = true
                    try {
                        BitmapFactory.decodeByteArray(data, 0, data.size, options)
                        val width = options.outWidth
                        // If the bounds pass yields no width, inSampleSize stays 1.
                        if (width > 0) {
                            // For example, 3000x2000 with fractions 0.8 and 0.9 gives min(2400,
                            // 1800) = 1800, so inSampleSize = (1800 + 1023) / 1024 = 2.
                            val pixels = min(
                                (width * rateWidth).toInt(),
                                (options.outHeight * rateHeight).toInt()
                            )
                            // sample size from the smaller side of the crop, one step per 1024 pixels
                            inSampleSize = max(1, ((pixels + 1023) / (1024)))

                        }
                    } catch (ignored: Exception) {
                    }

                    // The loop exits on success, on a null decode or on any other exception. Each
                    // OutOfMemoryError recycles what was made, raises inSampleSize by one and
                    // retries, with no upper bound.
                    do {
                        /**
                         * Camera에서 넘어 오는 data를 bitmap으로 변환.
                         * options의 InSampleSize를 설정하여 적절한 크기로 이미지 로드.
                         */
                        val bmOptions = BitmapFactory.Options()
                        bmOptions.inSampleSize = (inSampleSize)
                        bmOptions.inPurgeable = false
                        // Reset on every pass so a failed attempt leaves no recycled bitmap in
                        // these variables.
                        originalBm = null
                        croppedBm = null
                        try {
                            System.gc()
                            originalBm =
                                BitmapFactory.decodeByteArray(data, 0, data.size, bmOptions)
                            if (originalBm == null) {
                                break
                            }
                            // Blank RGB_565 target sized by the fractions. When swapped, its width
                            // comes from the bitmap height so it matches the rotated picture.
                            croppedBm = if (swapOrientation) Bitmap.createBitmap(
                                (originalBm.height * rateHeight).toInt(),
                                (originalBm.width * rateWidth).toInt(),
                                Bitmap.Config.RGB_565
                            ) else Bitmap.createBitmap(
                                (originalBm.width * rateWidth).toInt(),
                                (originalBm.height * rateHeight).toInt(),
                                Bitmap.Config.RGB_565
                            )
                            Log.d(
                                CameraHelper.TAG,
                                String.format(
                                    "crop = %d %d",
                                    (originalBm.width * rateWidth).toInt(),
                                    (originalBm.height * rateHeight).toInt()
                                )
                            )
                            break
                        } catch (oom: OutOfMemoryError) {
                            ++inSampleSize
                            croppedBm?.recycle()
                            originalBm?.recycle()
                            continue  //try again?
                        } catch (e: Exception) {
                            break
                        }
                    } while (true)
                } else {
                    croppedBm = null
                }
                // Copied into vals so the posted lambda captures fixed values and the null checks
                // below smart-cast.
                val originalBm2 = originalBm
                val croppedBm2 = croppedBm
                // The preview receives the uncropped original, and only croppedBm2 is recycled at
                // the end of this block.
                CameraProxy.gHandler.post { // stop preview after we get one picture
                    val preview = owner.preview
                    preview?.setImagePreview(originalBm2)
                    owner.stopCamera()
                }
                if (croppedBm2 != null && originalBm2 != null) {
                    // crop
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
                    val canvas = Canvas(croppedBm2)
                    var orgWidth = originalBm2.width
                    var orgHeight = originalBm2.height
                    // Size of the original after rotation, so the rateRt fractions map onto the
                    // rotated frame.
                    if (swapOrientation) {
                        val temp = orgWidth
                        orgWidth = orgHeight
                        orgHeight = temp
                    }
                    // Left and top are truncated to whole pixels, but right and bottom are not.
                    // For example, with width 1001, left 0.25 gives 250.0 and right 0.75 gives
                    // 750.75.
                    val captureTarget = RectF(
                        (rateRt.left * orgWidth).toInt().toFloat(),
                        (rateRt.top * orgHeight).toInt().toFloat(),
                        rateRt.right * orgWidth,
                        rateRt.bottom * orgHeight
                    )
                    val dstRect =
                        RectF(0f, 0f, croppedBm2.width.toFloat(), croppedBm2.height.toFloat())

                    //transform to fit
                    val mATrans = Matrix()
                    // pre* calls apply to source pixels before the setRectToRect scale. Each pixel
                    // is first mirrored (front camera only), then centred on the origin, rotated
                    // by displayOrientation and moved to the rotated frame's centre. Finally it is
                    // mapped from captureTarget into dstRect.
                    mATrans.setRectToRect(captureTarget, dstRect, Matrix.ScaleToFit.FILL)
                    //rotate real camera
                    mATrans.preTranslate((orgWidth / 2).toFloat(), (orgHeight / 2).toFloat())
                    mATrans.preRotate(owner.displayOrientation.toFloat())
                    mATrans.preTranslate(
                        (-originalBm2.width / 2).toFloat(),
                        (-originalBm2.height / 2).toFloat()
                    )
                    val cameraInfo = owner.currentCameraInfo
                    // Front-camera pictures are flipped horizontally about the original's vertical
                    // centre line, before the rotation is applied.
                    if (cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        //mirror it
                        mATrans.preScale(-1f, 1f, originalBm2.width / 2f, 0f)
                    }

                    canvas.drawBitmap(originalBm2, mATrans, paint)
                }

                // Save
                val aniphotoPath = File(
                    owner.localFolder,
                    String.format("aniphoto_%d.jpg", System.currentTimeMillis())
                )
                // Empty when there is no cropped bitmap or saveBitmapFile returns false; the
                // caller treats isNotEmpty() as the success flag.
                var resultPath: String =
                    if (croppedBm2 != null && CameraHelper.saveBitmapFile(
                            croppedBm2,
                            aniphotoPath.absolutePath
                        )
                    ) {
                        aniphotoPath.absolutePath
                    } else {
                        ""
                    }
                // prepare Resource
                croppedBm2?.recycle()
                System.gc()
                resultPath
            }.await()

            // Runs on the main dispatcher after await, so the state change and listener call come
            // after saving has finished.
            owner.setCurrentState(CameraHelper.State.DoneTakingPicture)
            owner.cameraHelperListener?.onCaptureComplete(
                this@PictureSaver.path,
                realPath.isNotEmpty(),
                if (realPath.isNotEmpty()) realPath else ""
            )
        }
    }
}
