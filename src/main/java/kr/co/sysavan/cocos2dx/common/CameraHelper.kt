/*
 * Runs a legacy android.hardware.Camera preview inside a host ViewGroup, lets the user move
 * through the available camera ids, and captures a photo that is rotated, mirrored for front
 * cameras, cropped to the on-screen camera rectangle and saved as a JPEG. init stores the
 * container and crop rectangle and builds the camera id order; startCamera and stopCamera, called
 * from relayOnResume, relayOnPause and switchCamera, open and release the camera and rebuild the
 * preview view. While previewing, mainScope re-checks the display rotation every 300 ms and
 * restarts the camera when it changes. capture moves currentState away from Previewing and runs
 * takePicture, which decodes, crops and saves the shot, then reports the path through
 * OnCaptureComplete.
 */
package kr.co.sysavan.cocos2dx.common

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.hardware.Camera
import android.os.Build
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.sscore.Logger
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.min

class CameraHelper {
    var camera: Camera? = null

    var currentCameraInfo: Camera.CameraInfo? = null
    /**
     * Holds a Surface rotation constant, not degrees, recorded by setRotation. It starts at -1 so
     * any real rotation differs from it; checkRotation compares against it.
     */
    var cameraRotation: Int = -1
    /**
     * Holds the degrees last passed to setDisplayOrientation. takePicture reuses this value as the
     * rotation for the captured image.
     */
    var displayOrientation: Int = 0
    /**
     * Set by init, which must run before startCamera reads it to build the preview view.
     */
    lateinit var rectFCamera: RectF
    var cameraIds: List<Int> = emptyList()
    /**
     * Indexes cameraIds. If cameraIds is empty, the lookup in startCamera throws inside its try
     * and is reported as a failure state.
     */
    var currentCameraIdsIndex: Int = 0
    @JvmField
    var preview: CameraPreviewView? = null
    /**
     * When the container has been collected, startCamera skips rebuilding the preview, and on API
     * 30+ getDisplayRotation falls back to ROTATION_0.
     */
    var surfacePlaceHolder = WeakReference<ViewGroup>(null)
    /**
     * Gates startCamera, switchCamera, checkRotation and capture: each does nothing unless this is
     * Previewing, and among the shown code only init sets it back.
     */
    var currentState = State.Previewing
    val localFolder: File by lazy {
        GameContext.getAppContext().filesDir
    }
    /**
     * Runs the rotation polling loop and the capture coroutine on the main thread; release cancels
     * both.
     */
    val mainScope = MainScope()

    data class Size<T : Number>(val w: T, val h: T) {

        fun<R : Number> map(action: (T) -> R): Size<R> {
            return Size(action(w), action(h))
        }

        fun swapIf(condition: Boolean): Size<T> {
            return if (condition) {
                Size(h, w)
            } else this
        }
    }

    /**
     * Orders cameraIds so that index 0 is a camera of the preferred facing, and switching
     * alternates between front and back.
     */
    fun init(vg: ViewGroup, rectFCamera: RectF, useFrontCamera: Boolean) {

        // Euclid's algorithm by recursion, for example gcd(2, 1) gives gcd(1, 0), which is 1.
        fun gcd(n: Int, m: Int): Int {
            return if (m != 0) gcd(m, n % m)
            else n
        }

        fun lcm(n: Int, m: Int): Int {
            return n * m / gcd(n, m)
        }

        this.surfacePlaceHolder = WeakReference(vg)
        this.rectFCamera = RectF(rectFCamera)

        val numberOfCameras = Camera.getNumberOfCameras()
        val cameraIds = ArrayList<Int>()
        val backCameraIds = ArrayList<Int>()

        // Any camera that is not front-facing is grouped with the back cameras.
        for (i in 0 until numberOfCameras) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraIds.add(i)
            } else {
                backCameraIds.add(i)
            }
        }

        // When both facings exist, each list is repeated to the same lcm length and the two are
        // interleaved. Example: front [1], back [0, 2] gives lcm 2, front repeated to [1, 1], and
        // the result [1, 0, 1, 2] with useFrontCamera or [0, 1, 2, 1] without it. If one facing is
        // missing, the list is simply the front ids followed by the back ids.
        val cameraIdsCandidate = if (cameraIds.isNotEmpty() && backCameraIds.isNotEmpty()) {
            val lcm = lcm(cameraIds.size, backCameraIds.size)

            val wholeCameraIds =
                ArrayList<List<Int>>(lcm / cameraIds.size).apply {
                    repeat(lcm / cameraIds.size) {
                        add(cameraIds)
                    }
                }.flatten()
            val wholeBackCameraIds = ArrayList<List<Int>>(lcm / backCameraIds.size).apply {
                repeat(lcm / backCameraIds.size) {
                    add(backCameraIds)
                }
            }.flatten()

            val preferredCameraList = ArrayList<List<Int>>()

            if (useFrontCamera) {
                val wholeCam = wholeCameraIds.iterator()
                val wholeBackCam = wholeBackCameraIds.iterator()

                while (wholeCam.hasNext() && wholeBackCam.hasNext()) {
                    preferredCameraList.add(listOf(wholeCam.next(), wholeBackCam.next()))
                }

            } else {
                val wholeBackCam = wholeBackCameraIds.iterator()
                val wholeCam = wholeCameraIds.iterator()
                while (wholeBackCam.hasNext() && wholeCam.hasNext()) {
                    preferredCameraList.add(listOf(wholeBackCam.next(), wholeCam.next()))
                }
            }
            preferredCameraList.flatten()
        } else {
            listOf(cameraIds, backCameraIds).flatten()
        }

        this.cameraIds = cameraIdsCandidate
        currentState = State.Previewing
    }

    /**
     * Sets the preview orientation from the display rotation and the sensor orientation. Example:
     * a back sensor at 90 with the display at 0 gives (90 - 0 + 360) % 360 = 90. A front sensor at
     * 270 with the display at 90 gives (360 - 0) % 360 = 0. cameraRotation is updated only when
     * currentCameraInfo is set.
     */
    private fun setRotation() {
        if (camera != null) {
            val rotationAngle = getDisplayRotation()
            val degrees = when (rotationAngle) {
                Surface.ROTATION_0 -> 0
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> throw IllegalStateException()
            }
            currentCameraInfo?.let { info ->
                val result =
                    (if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        360 - (info.orientation + degrees) % 360
                    } else {
                        info.orientation - degrees + 360
                    }) % 360
                camera?.setDisplayOrientation(result)
                cameraRotation = rotationAngle
                displayOrientation = result
            }
        }
    }

    enum class State {
        Previewing,
        TakingPicture,
        DoneTakingPicture,
        SavingPicture
    }

    fun relayOnResume() {
        logger.d("onResume()")
        startCamera()
    }

    /**
     * Each call removes every child of the container and adds a fresh CameraPreviewView before
     * opening the camera. On success it starts a new rotation check. Any exception while opening
     * or configuring is reported as 7 or 8, depending on whether the camera permission is granted.
     */
    fun startCamera() {
        if (currentState != State.Previewing) {
            return
        }

        preview?.setImagePreview(null)

        surfacePlaceHolder.get()?.let { container ->
            container.removeAllViews()
            preview = CameraPreviewView(container.context, rectFCamera).apply {
                container.addView(
                    this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                CameraProxy.notifyCameraProxyState(2)
            }
        }

        try {
            camera = Camera.open(cameraIds[currentCameraIdsIndex])
            currentCameraInfo = Camera.CameraInfo().apply {
                Camera.getCameraInfo(cameraIds[currentCameraIdsIndex], this)
            }
            setRotation()
            preview?.setCamera(camera as Camera, displayOrientation)
            CameraProxy.notifyCameraProxyState(3)

            mainScope.launchCheckRotation(this)
        } catch (e: Exception) {
            // the reported failure state depends on whether the camera permission is granted
            val state =
                when (ContextCompat.checkSelfPermission(
                    GameContext.getAppContext(),
                    android.Manifest.permission.CAMERA
                )) {
                    PackageManager.PERMISSION_GRANTED -> 7
                    PackageManager.PERMISSION_DENIED -> 8
                    else -> {
                        throw IllegalStateException()
                    }
                }
            CameraProxy.notifyCameraProxyState(state)
        }
    }

    /**
     * Sends its notification even when no camera is open. The preview is detached before
     * stopPreview and release, so it never holds a released camera.
     */
    fun stopCamera() {
        CameraProxy.notifyCameraProxyState(1)

        camera?.let { cam ->
            preview?.setCamera(null, 0)
            cam.stopPreview()
            cam.release()
        }
        camera = null
    }

    /**
     * Does nothing with one or no camera, or when not previewing. Example: with four ids, index 3
     * wraps to 0.
     */
    fun switchCamera() {
        if (cameraIds.size <= 1) return

        if (currentState == State.Previewing) {
            stopCamera()
            currentCameraIdsIndex = (currentCameraIdsIndex + 1) % cameraIds.size
            startCamera()
        }
    }

    /**
     * Returns a Surface.ROTATION_* constant. On API 30+ it reads the container's display; older
     * versions read the WindowManager default display.
     */
    private fun getDisplayRotation(): Int {
        val rotationIndex =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                surfacePlaceHolder.get()?.display?.rotation ?: Surface.ROTATION_0
            } else {
                ContextCompat.getSystemService(GameContext.getAppContext(), WindowManager::class.java)!!.defaultDisplay.rotation
            }
        return rotationIndex
    }

    /**
     * The polling loop continues only while previewing with an open camera, so stopping or
     * capturing ends it. A rotation change restarts the camera, and startCamera then reruns
     * setRotation and launches the next check.
     */
    fun checkRotation() {
        if (currentState != State.Previewing || camera == null) return

        if (getDisplayRotation() != cameraRotation) {
            stopCamera()
            startCamera()
        } else {
            mainScope.launchCheckRotation(this)
        }
    }

    fun interface OnCaptureComplete {
        fun onCaptureComplete(success: Boolean, reason: String)
    }

    /**
     * The state changes before the coroutine launches, so further calls are ignored while a
     * capture is pending.
     */
    fun capture(onCaptureComplete: OnCaptureComplete) {
        if (currentState != State.Previewing) {
            return
        }

        CameraProxy.notifyCameraProxyState(4)
        currentState = State.TakingPicture
        mainScope.launchCapture(this, onCaptureComplete)
    }

    /**
     * Switches to Dispatchers.Main for takePicture, which calls the camera and the preview view.
     */
    suspend fun takePictureReal(): String {
        return withContext(Dispatchers.Main) {
            takePicture(this@CameraHelper)
        }
    }

    fun relayOnPause() {
        stopCamera()
    }

    /**
     * Clears the preview image and cancels mainScope; the camera itself is released only through
     * stopCamera.
     */
    fun release() {
        preview?.setImagePreview(null)
        mainScope.cancel()
    }

    /**
     * Decodes only the bounds. A failed or zero-width decode makes the check throw, and the result
     * falls back to 1. reverse swaps width and height for 90 and 270 degree shots.
     */
    fun calcSamplingSize(bs: ByteArray, reverse: Boolean, cropRatio: Size<Float>): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        return runCatching {
            BitmapFactory.decodeByteArray(bs, 0, bs.size, options)
            check(options.outWidth > 0)
            val size = Size(options.outWidth, options.outHeight).swapIf(reverse)
            val factor = calcScaleFactor(size, cropRatio, 1024)
            factor
        }.getOrDefault(1)
    }

    /**
     * Takes the smaller cropped side in pixels and divides it by 1024, rounding up. Example:
     * 4000x3000 with ratio 0.5x0.5 gives min(2000, 1500) = 1500, then (1500 + 1023) / 1024 = 2.
     * The result is at least 1.
     */
    private fun calcScaleFactor(
        size: Size<Int>,
        ratio: Size<Float>,
        expectedMaxMemory: Int
    ): Int {
        // size -> kb단위 메모리 사이즈
        val calculatedSize =
            (min(size.w * ratio.w, size.h * ratio.h).toInt() + 1024 - 1) / 1024

        return max(1, calculatedSize)
    }

    /**
     * Retries the decode and crop with a sampling size one larger after each OutOfMemoryError, up
     * to 128. It returns a pair of nulls if the decoder returns null or every size fails. On
     * success the caller owns both bitmaps.
     */
    fun createSrcAndCropBmp(
        bs: ByteArray,
        samplingSize: Int,
        ratio: RectF,
        degrees: Int
    ): Pair<Bitmap?, Bitmap?> {
        var startSampling = samplingSize
        val ratioSize = Size(ratio.width(), ratio.height())

        while (startSampling < 129) {
            var srcBmp : Bitmap? = null
            try {
                val options = BitmapFactory.Options()

                options.inSampleSize = startSampling
                options.inPurgeable = false

                System.gc()
                srcBmp = BitmapFactory.decodeByteArray(bs, 0, bs.size, options) ?: break

                // The crop size is measured in the rotated frame. Example: a 2000x1500 decode at
                // 90 degrees becomes 1500x2000, and a ratio rect of 0.5 by 0.25 gives a 750x500
                // crop.
                val cropSize = Size(srcBmp!!.width, srcBmp!!.height)
                    .swapIf(degrees in listOf(90, 270))
                    .let {
                        Size(it.w * ratioSize.w, it.h * ratioSize.h)
                    }.map {
                        it.toInt()
                    }
                val cropBmp = Bitmap.createBitmap(cropSize.w, cropSize.h, Bitmap.Config.RGB_565)

                logger.d("crop = ${cropSize.w} ${cropSize.h}")
                drawCropBmp(srcBmp!!, cropBmp, ratio, degrees)
                return srcBmp to cropBmp
            } catch (e: OutOfMemoryError) {
                srcBmp?.recycle()
                startSampling++
            }
        }

        return null to null
    }

    /**
     * Because pre operations apply to points in reverse order, a point is first mirrored about the
     * bitmap's centre x for front cameras, then moved so the centre is at the origin, rotated,
     * moved to the centre of the rotated frame, and finally mapped from fromRect onto the
     * destination. Example: at 90 degrees, centre (1000, 750) of a 2000x1500 bitmap lands at (750,
     * 1000), the centre of the 1500x2000 frame.
     */
    private fun drawCropBmp(bmp: Bitmap, destBmp: Bitmap, ratio: RectF, degrees: Int) {

        val swapped = degrees in listOf(90, 270)

        val paint = Paint(
            Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG
                    or Paint.DITHER_FLAG
        )
        val size = Size(bmp.width, bmp.height).swapIf(swapped)
        // ratio holds fractions of the rotated image, turned into pixel bounds here.
        val fromRect = RectF(
            (size.w * ratio.left),
            (size.h * ratio.top),
            (size.w * ratio.right),
            (size.h * ratio.bottom)
        )
        val toRect = RectF(0f, 0f, 1f * destBmp.width, 1f * destBmp.height)
        val matrix = Matrix()
        matrix.setRectToRect(fromRect, toRect, Matrix.ScaleToFit.FILL)

        matrix.preTranslate(size.w / 2f, size.h / 2f)
        matrix.preRotate(degrees.toFloat())
        matrix.preTranslate(-bmp.width / 2f, -bmp.height / 2f)

        if (currentCameraInfo?.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.preScale(-1f, 1f, bmp.width / 2f, 0f)
        }

        val canvas = Canvas(destBmp)
        canvas.drawBitmap(bmp, matrix, paint)
    }

    /**
     * An OutOfMemoryError while opening or decoding raises the sampling size and starts again with
     * a freshly opened stream, since the old stream has already been read. Any other exception is
     * logged and returns null. A null result from decodeStream is returned as it is.
     */
    fun loadImage(inAssets: Boolean, imgPath: String): Bitmap? {
        var startSampling = 1

        while (true) {
            val stream = runCatching {
                if (inAssets) {
                    GameContext.getAppContext().assets.open(imgPath)
                } else {
                    FileInputStream(File(imgPath))
                }
            }.getOrElse {
                when (it) {
                    is OutOfMemoryError -> null
                    is Exception -> {
                        logger.e("", it)
                        return null
                    }
                    else -> throw it
                }
            }
            if (stream == null) {
                startSampling++
                continue
            }
            stream.use {
                runCatching {
                    val opt = BitmapFactory.Options()
                    opt.inSampleSize = startSampling
                    return BitmapFactory.decodeStream(stream, null, opt)
                }.getOrElse {
                    when (it) {
                        is OutOfMemoryError -> {
                            // Leaves use, which closes the stream, and goes back to the top of the
                            // loop.
                            startSampling++
                            return@use
                        }
                        is Exception -> {
                            logger.e("", it)
                            return null
                        }
                        else -> throw it
                    }
                }
            }
        }
    }

    companion object {
        private val logger = Logger.getLogger {}

        /**
         * Writes PNG when the path ends with "png", otherwise JPEG at quality 85. If compress
         * returns false, check throws; on that or any other failure the partial file is deleted
         * and false is returned.
         */
        fun saveBitmapFile(bmp: Bitmap, path: String): Boolean {
            logger.d("saveBitmapFile :$path")
            val f = File(path)
            val res = kotlin.runCatching {
                f.outputStream().use {
                    check(bmp.compress(
                        if (path.endsWith("png")) {
                            Bitmap.CompressFormat.PNG
                        } else {
                            Bitmap.CompressFormat.JPEG
                        }, 85, it
                    ))
                }
            }.onSuccess {
                logger.d("saveBitmapFile finish")
            }

            return when (val ex = res.exceptionOrNull()) {
                null -> true
                else -> {
                    f.delete()
                    logger.e("saveBitmapFile failed.", ex)
                    false
                }
            }
        }
    }
}

// 300ms 뒤에 화면 회전을 다시 확인한다.
internal fun CoroutineScope.launchCheckRotation(helper: CameraHelper) = launch {
    delay(300)
    helper.checkRotation()
}

// 사진을 찍어 저장하고, 저장한 경로(실패면 "")로 완료를 알린다.
internal fun CoroutineScope.launchCapture(helper: CameraHelper, onCaptureComplete: CameraHelper.OnCaptureComplete) = launch {
    // The state becomes DoneTakingPicture whether or not the save worked, so startCamera and
    // capture stay blocked after either outcome.
    val path = helper.takePictureReal()
    helper.currentState = CameraHelper.State.DoneTakingPicture
    onCaptureComplete.onCaptureComplete(path.isNotEmpty(), path)
}

// 카메라로 사진을 찍고, 화면의 카메라 영역만큼 잘라 localFolder 에 JPEG 으로 저장한다. 저장한 경로, 실패면 "".
internal suspend fun takePicture(helper: CameraHelper): String {
    // With no open camera, this returns "" without touching the preview.
    val camera = helper.camera ?: return ""
    // Bridges the callback API into a suspend call. The shutter callback sends a notification, no
    // raw callback is passed, and the JPEG callback resumes with its data, which may be null.
    val data = suspendCancellableCoroutine<ByteArray?> { cont ->
        camera.takePicture({ CameraProxy.notifyCameraProxyState(5) }, null) { data, _ -> cont.resume(data) }
    }

    val rateRt = RectF(helper.preview?.captureRateRt)
    val degrees = helper.displayOrientation
    // At 90 or 270 degrees the captured image's axes are swapped relative to the screen, so
    // sampling and cropping swap width and height.
    val (srcBmp, cropBmp) = if (data != null) {
        val samplingSize = helper.calcSamplingSize(
            data, degrees == 90 || degrees == 270, CameraHelper.Size(rateRt.width(), rateRt.height())
        )
        helper.createSrcAndCropBmp(data, samplingSize, rateRt, degrees)
    } else {
        null to null
    }

    // 한 장을 찍으면 찍은 사진을 보여 주고 프리뷰를 멈춘다.
    helper.preview?.setImagePreview(srcBmp)
    helper.stopCamera()

    // A millisecond timestamp keeps each file name distinct.
    val photo = File(helper.localFolder, "aniphoto_${System.currentTimeMillis()}.jpg")
    val resultPath = if (cropBmp != null && CameraHelper.saveBitmapFile(cropBmp, photo.absolutePath)) {
        photo.absolutePath
    } else {
        ""
    }
    // Only the crop is recycled here; srcBmp stays in the preview as the displayed image.
    cropBmp?.recycle()
    System.gc()
    return resultPath
}
