/*
 * Turns a finished image download into a notification picture away from the caller's thread.
 * doWork decodes the downloaded bytes and writes them to the cache file that show() checks on
 * later pushes with the same URL. It then hands the bitmap to BigPictureUpdate through
 * PushManager.handler, or null on any failure.
 */
package kr.co.sysavan.sspush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.net.HttpURLConnection;

import kr.co.sysavan.sspatcher.FileHelper;
import kr.co.sysavan.sspatcher.Logger;
import kr.co.sysavan.sspatcher.PatcherAsyncTask;

class BigPictureTask extends PatcherAsyncTask.SimpleTask {
    final ImageCallback imageCallback;
    final boolean succeeded;
    final int statusCode;

    BigPictureTask(ImageCallback imageCallback, boolean result, int statusCode) {
        this.imageCallback = imageCallback;
        this.succeeded = result;
        this.statusCode = statusCode;
    }

    @Override
    protected void doWork() {
        Bitmap bitmap = null;
        // Only a successful download with HTTP 200 is decoded. Any other outcome leaves bitmap
        // null, so the text-only notification is still posted.
        if(succeeded && statusCode == HttpURLConnection.HTTP_OK){
            byte[] imgData = imageCallback.download.getData();
            try {
                bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

                FileHelper.writeBytes(imageCallback.cacheFile, imgData);
            } catch (Throwable tr) {
                Logger.error(PushNotifier.TAG, "", tr);
            }
        }

        Handler handler = PushManager.handler;
        handler.post(new BigPictureUpdate(this, bitmap));
    }
}
