/*
 * Receives the media scanner's result for a file copied into DCIM and reports it to native code
 * through CameraProxy's queue.
 */
package kr.co.sysavan.anicommon;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final ScanCompletedListener INSTANCE = new ScanCompletedListener();
    private ScanCompletedListener() {}

    public final void onScanCompleted(final String resultPath, final Uri uri) {
        // A null URI means the scan did not produce a media entry. The path sent is the scanned
        // copy's, whereas the other register outcomes report the source path.
        final boolean success = (uri != null);

        if (CameraProxy.queueMessage != null) {
            CameraProxy.queueMessage.run(new Runnable() {
                public final void run() {
                    CameraProxy
                            .nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(resultPath, success ? CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS : CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN);
                }
            });
        }
    }
}
