/*
 * Singleton completion callback: when playback ends, it posts StopStateRunnable through the shared
 * queue message so native code receives the stop state, and it posts nothing while no queue
 * message is set.
 */
package kr.co.sysavan;

import android.media.MediaPlayer;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public static final CompletionListener INSTANCE;

    public final void onCompletion(MediaPlayer mp) {
        CommonGLQueueMessage queueMessage = SSGameMediaPlayer.INSTANCE.getCommonQueueMessage();
        if(queueMessage != null) {
            queueMessage.run(StopStateRunnable.INSTANCE);
        }

    }

    static {
        INSTANCE = new CompletionListener();
    }
}
