/*
 * Posts the notification for an image push once its download has been handled. With a bitmap, it
 * wraps the saved builder in a BigPictureStyle that carries the title, message text and picture.
 * Without one, it builds the plain notification, so a failed image never drops the push.
 */
package kr.co.sysavan.sspush;

import android.app.Notification;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import kr.co.sysavan.sspatcher.Logger;

class BigPictureUpdate implements Runnable {
    final BigPictureTask task;
    final Bitmap bitmap;

    BigPictureUpdate(BigPictureTask loader, Bitmap bitmap) {
        task = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Notification notification;
        if(bitmap != null){
            Logger.debug(PushNotifier.TAG, "BigPicturePush Bitmap success");
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(task.imageCallback.builder);
            if (!TextUtils.isEmpty(task.imageCallback.message.title)) {
                style.setBigContentTitle(task.imageCallback.message.title);
            }
            PushNotifier.applyMessageText(style, task.imageCallback.message);
            style.bigPicture(bitmap);
            notification = style.build();
        }else{
            Logger.debug(PushNotifier.TAG, "BigPicturePush Bitmap failed");
            notification = task.imageCallback.builder.build();
        }

        // Passes on the id, context and resolved target class captured in ImageCallback, so
        // notifyNow applies the same foreground check, badge and wake lock as the synchronous path
        // in show().
        PushNotifier.notifyNow(notification, task.imageCallback.notifyId, task.imageCallback.context, task.imageCallback.targetClassNameFinal, task.imageCallback.message);
    }
}
