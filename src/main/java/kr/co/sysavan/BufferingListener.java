/*
 * Singleton buffering callback that, on every buffering update, posts BufferingStateRunnable
 * through the media player's shared queue message; it posts nothing while no queue message is set,
 * and the percent value is ignored.
 */
package kr.co.sysavan;

import android.media.MediaPlayer;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    public static final BufferingListener INSTANCE;

    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        CommonGLQueueMessage queueMessage = SSGameMediaPlayer.INSTANCE.getCommonQueueMessage();
        if(queueMessage != null) {
            queueMessage.run(BufferingStateRunnable.INSTANCE);
        }

    }

    static {
        INSTANCE = new BufferingListener();
    }
}
