/*
 * Runs one android.hardware.Camera inside a host ViewGroup and reports its progress through
 * CameraProxy.notifyCameraProxyState. init picks a camera by facing and creates the temp folder;
 * startCamera opens that camera, builds a new CameraPreviewView and applies the display
 * orientation; stopCamera detaches and releases it. The currentState field gates starting,
 * capturing and switching. While the preview runs, mCheckRotation polls the display rotation and
 * restarts the camera when it changes. Captured images are written by PictureSaver and
 * saveBitmapFile.
 */
package kr.co.sysavan.anicommon

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.hardware.Camera
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class CameraHelper {
    @JvmField
    var currentState: State = State.Previewing

    internal var preview: CameraPreviewView? = null

    @JvmField
    var camera: Camera? = null

    @JvmField
    var surfacePlaceHolder: ViewGroup? = null

    @JvmField
    var localFolder: File? = null

    @JvmField
    var currentCameraId: Int = 0

    @JvmField
    var numberOfCameras: Int = 0

    @JvmField
    var currentCameraInfo: Camera.CameraInfo? = null

    /**
     * Surface rotation last applied by setRotation. It is -1 until the first start, so it never
     * matches a real Surface.ROTATION_* value.
     */
    @JvmField
    var cameraRotation = -1

    /**
     * Degrees last passed to setDisplayOrientation; startCamera hands this value to the preview.
     */
    @JvmField
    var displayOrientation = 0

    @JvmField
    var rectFCamera: RectF? = null

    @JvmField
    var cameraHelperListener: OnCameraHelperListener? = null

    /**
     * Reposts itself every 300 ms while previewing. On a rotation change it restarts the camera
     * instead of reposting, and startCamera posts it again.
     */
    @JvmField
    var mCheckRotation: Runnable = object : Runnable {
        override fun run() {
            if (currentState == State.Previewing && camera != null) {
                val context = CameraProxy.gAppContext
                val display =
                    (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                val rotation = display.rotation
                // The restart runs setRotation again, which stores the new rotation for the next
                // poll to compare against.
                if (rotation != cameraRotation) {
                    stopCamera()
                    startCamera()
                } else {
                    CameraProxy.gHandler.postDelayed(this, 300)
                }
            }
        }
    }

    /**
     * Combines the display rotation in degrees with the sensor mounting angle from
     * currentCameraInfo, so startCamera must fill currentCameraInfo first.
     */
    private fun setRotation() {
        if (camera != null) {
            val context = CameraProxy.gAppContext
            val display =
                (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val rotation = display.rotation
            var degrees = 0
            when (rotation) {
                Surface.ROTATION_0 -> {}
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }
            val cameraInfo = currentCameraInfo
            if (cameraInfo != null) {
                //카메라별 거치각도 뽑고, 디바이스별 실제 회전상태에 따라, 카메라 거치방향을 만들어서 그걸 적용한다.
                val result: Int
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Front example: orientation 270 and display 90 give (270+90)%360 = 0, then
                    // 360-0 = 360, and the outer %360 turns that into 0.
                    result = (360 - (cameraInfo.orientation + degrees) % 360) % 360
                    // mirror camera
                } else {  // back-facing
                    // Back example: orientation 90 and display 270 give (90-270+360)%360 = 180;
                    // adding 360 keeps the operand non-negative.
                    result = (cameraInfo.orientation - degrees + 360) % 360
                }
                if (camera != null) {
                    camera!!.setDisplayOrientation(result)
                }
                cameraRotation = rotation
                displayOrientation = result
            }
        }
    }

    /**
     * The path is resolved against localFolder, and any earlier file of that name is removed
     * before the picture is taken.
     */
    private fun takePictureReal(path: String) {//not just take a picture..
        val fn = File(localFolder, path)
        fn.delete() //Safety for this one.
        if (camera != null) {
            camera!!.takePicture(ShutterNotifier, null, PictureSaver(this, path))
        }
    }

    fun capture(fileName: String) {
        // The state leaves Previewing here and comes back only through init or setCurrentState.
        // Until then, further captures, starts and switches do nothing.
        if (currentState != State.Previewing) return

        //todo: capture sound or image?
        CameraProxy.notifyCameraProxyState(4)
        setCurrentState(State.TakingPicture)
        takePictureReal(if (TextUtils.isEmpty(fileName)) "tempSavedCamera.jpg" else fileName)
    }

    /**
     * 카메라 초기화
     */
    fun init(
        vg: ViewGroup,
        rectFOnScreen: RectF?,
        useFrontCamera: Boolean,
        listener: OnCameraHelperListener
    ) {
        surfacePlaceHolder = vg
        cameraHelperListener = listener
        rectFCamera = RectF(rectFOnScreen)
        numberOfCameras = Camera.getNumberOfCameras()
        // Camera 0 is used when no camera has the requested facing.
        currentCameraId =
            0 //should we choose instead to initialize structures with 0 and continue?
        for (i in 0 until numberOfCameras) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            // The first camera with the requested facing wins.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && useFrontCamera || info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !useFrontCamera) {
                currentCameraId = i
                break
            }
        }
        setCurrentState(State.Previewing)

        // Needs the ViewGroup set above, since capture files go under filesDir/temp_camera.
        localFolder = File(surfacePlaceHolder!!.context.filesDir, "temp_camera")
        localFolder!!.mkdirs()
    }

    /**
     * Decodes from assets or from a file path. It returns null for a null path, a missing
     * placeholder or an IOException, and retries with inSampleSize 2, 3 and so on after an
     * OutOfMemoryError.
     */
    fun loadImage(fromAssets: Boolean, path: String?): Bitmap? {
        if (path != null) {
            var divisor = 1
            while (true) {
                val bfo = BitmapFactory.Options()
                bfo.inSampleSize = divisor
                if (surfacePlaceHolder != null) {
                    var fp: InputStream? = null
                    try {
                        if (fromAssets) {
                            fp = surfacePlaceHolder!!.context.assets.open(path)
                        } else {
                            fp = FileInputStream(path)
                        }
                    } catch (e: IOException) {
                        Log.e(TAG, "", e)
                        return null
                    } catch (e: OutOfMemoryError) {
                        ++divisor
                        continue
                    }
                    // The stream is reopened on each retry, because a failed decode has already
                    // read from it. decodeStream returns null for data it cannot decode.
                    try {
                        val bmo = BitmapFactory.decodeStream(fp, null, bfo)
                        return bmo
                    } catch (e: IOException) {
                        Log.e(TAG, "", e)
                        return null
                    } catch (e: OutOfMemoryError) {
                        ++divisor
                    } finally {
                        try {
                            fp?.close()
                        } catch (e: IOException) {
                            //ignore
                        }
                    }
                } else {
                    return null
                }
            }
        }
        return null
    }

    fun relayOnPause() {
        stopCamera()
    }

    fun relayOnResume() {
        Log.i(TAG, "onResume()")
        startCamera()
    }

    /**
     * Clears only the preview's image; stopCamera is what releases the camera.
     */
    fun release() {
        preview?.setImagePreview(null)
    }

    fun setCurrentState(state: State) {
        currentState = state
    }

    /**
     * Acts only in Previewing. It drops the old preview and builds a new one sized to rectFCamera;
     * if gAppContext or rectFCamera is null, the old view object is added back.
     */
    fun startCamera() {
        if (currentState == State.Previewing) {
            if (preview != null) {
                preview!!.setImagePreview(null)
            }
            if (CameraProxy.gAppContext != null && rectFCamera != null) {
                preview = CameraPreviewView(CameraProxy.gAppContext!!, rectFCamera!!)
            }
            surfacePlaceHolder?.apply {
                removeAllViews()
                addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                CameraProxy.notifyCameraProxyState(2)
            }
            // Camera.open throws when the camera is busy or unavailable. The catch sends one of
            // two codes, depending on whether the CAMERA permission is denied.
            try {
                camera = Camera.open(currentCameraId)
                currentCameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(currentCameraId, currentCameraInfo)
                // Must run after the camera info is loaded and before setCamera, because it
                // computes displayOrientation.
                setRotation()
                if (preview != null) {
                    preview!!.setCamera(camera!!, displayOrientation)
                }
                CameraProxy.notifyCameraProxyState(3)
                CameraProxy.gHandler.post(mCheckRotation)
            } catch (e: Exception) {
                CameraProxy.notifyCameraProxyState(
                    if (ContextCompat.checkSelfPermission(CameraProxy.gAppContext!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) 8 else 7
                )
            }
        }
    }

    /**
     * Works with no camera open too: it still sends the notification and leaves camera null. The
     * preview is detached before stopPreview and release.
     */
    fun stopCamera() {
        CameraProxy.notifyCameraProxyState(1)
        if (camera != null) {
            if (preview != null) {
                preview!!.setCamera(null, 0)
            }
            camera!!.stopPreview()
            camera!!.release()
        }
        camera = null
    }

    fun switchCamera() {
        // With zero or one camera there is nothing to switch to.
        if (numberOfCameras <= 1) {
            //todo: add a way to see that you can't switch cameras)
            return
        }
        if (currentState == State.Previewing) {
            stopCamera()
            // Cycles through ids in order; with 2 cameras, id 1 becomes (1+1)%2 = 0.
            currentCameraId =
                (currentCameraId + 1) % numberOfCameras
            startCamera()
        }
    }

    /**
     * Previewing is the only state in which start, capture, switch and the rotation poll act.
     */
    enum class State {
        Previewing, TakingPicture, DoneTakingPicture, SavingPicture
    }

    interface OnCameraHelperListener {
        fun onCaptureComplete(path: String, isSuccess: Boolean, absolutPath: String)
    }

    companion object {
        const val TAG: String = "CameraHelper"

        /**
         * Writes PNG when the path ends in png and JPEG at quality 85 otherwise; PNG ignores the
         * quality. It returns true only when compress succeeded and the stream closed. A null
         * bitmap counts as failure, and on failure the file is deleted.
         */
        fun saveBitmapFile(bitmap: Bitmap?, path: String): Boolean {
            Log.d(TAG, "saveBitmapFile :$path")
            var success = false
            var os: OutputStream? = null
            try {
                os = BufferedOutputStream(FileOutputStream(path))
                val compressed = bitmap?.compress(
                    if (path.endsWith("png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                    85,
                    os
                ) == true
                try {
                    os.close()
                    success = compressed
                } catch (e: IOException) {
                }
            } catch (e: Exception) {
                Log.e(TAG, "", e)
                try {
                    os?.close()
                } catch (e2: IOException) {
                }
            } catch (e: Throwable) {
                // close the stream before passing the error on
                try {
                    os?.close()
                } catch (e2: IOException) {
                }
                // Throwables that are not Exceptions, such as OutOfMemoryError, are rethrown after
                // the close, so the delete below is skipped.
                throw e
            }
            Log.d(TAG, "saveBitmapFile finish")
            if (!success) {
                File(path).delete()
            }
            return success
        }
    }
}
