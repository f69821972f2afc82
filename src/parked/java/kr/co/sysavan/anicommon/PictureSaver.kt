package kr.co.sysavan.anicommon

import android.hardware.Camera
import kotlinx.coroutines.runBlocking

internal class PictureSaver(internal val cameraHelper: CameraHelper, internal val path: String) :
        Camera.PictureCallback {

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        runBlocking(block = PictureSaveJob(this, data))
    }

}
