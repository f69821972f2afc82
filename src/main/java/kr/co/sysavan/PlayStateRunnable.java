/*
 * Sends play state code 1, which is EventStatePlay's ordinal 0 plus 1, to the native media-player
 * callback.
 */
package kr.co.sysavan;

final class PlayStateRunnable implements Runnable {
    public static final PlayStateRunnable INSTANCE;

    public final void run() {
        SSGameMediaPlayer.INSTANCE.onSSGameMediaPlayerPlayState(SSGameMediaPlayer.EventState.EventStatePlay.ordinal() + 1);
    }

    static {
        INSTANCE = new PlayStateRunnable();
    }
}
