/*
 * Singleton prepared callback, attached only for asset playback, that posts PlayStateRunnable
 * through the shared queue message once the player is prepared; it posts nothing when no queue
 * message exists.
 */
package kr.co.sysavan;

import android.media.MediaPlayer;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public static final PreparedListener INSTANCE;

    public final void onPrepared(MediaPlayer mp) {
        CommonGLQueueMessage queueMessage = SSGameMediaPlayer.INSTANCE.getCommonQueueMessage();
        if(queueMessage != null) {
            queueMessage.run(PlayStateRunnable.INSTANCE);
        }

    }

    static {
        INSTANCE = new PreparedListener();
    }
}
