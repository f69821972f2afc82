/*
 * Holds everything show() had prepared when it started an image download, so the notification can
 * be finished once the download reports back.
 */
package kr.co.sysavan.sspush;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.io.File;

import kr.co.sysavan.sspatcher.LiteFileDownloadManager;

final class ImageCallback implements LiteFileDownloadManager.DownloadListener {
    final LiteFileDownloadManager download;
    final File cacheFile;
    final NotificationCompat.Builder builder;
    final PushMessage message;
    final int notifyId;
    final Context context;
    final String targetClassNameFinal;

    ImageCallback(LiteFileDownloadManager download, File cacheFile, NotificationCompat.Builder builder, PushMessage message, int notifyId, Context context, String targetClassNameFinal) {
        this.download = download;
        this.cacheFile = cacheFile;
        this.builder = builder;
        this.message = message;
        this.notifyId = notifyId;
        this.context = context;
        this.targetClassNameFinal = targetClassNameFinal;
    }

    @Override
    public void onDownloadFinished(int statusCode, boolean succeed, boolean isCompleted) {
        // Every finished download, successful or not, starts one BigPictureTask on
        // PushManager.executor. The task decides from succeed and statusCode whether to use the
        // data, and isCompleted is not consulted.
        new BigPictureTask(this, succeed, statusCode).executeOn(PushManager.executor, new Void[0]);
    }
}
