/*
 * Sends stop state code 4, which is EventStateStop's ordinal 3 plus 1, to the native media-player
 * callback.
 */
package kr.co.sysavan;

final class StopStateRunnable implements Runnable {
    public static final StopStateRunnable INSTANCE;

    public final void run() {
        SSGameMediaPlayer.INSTANCE.onSSGameMediaPlayerPlayState(SSGameMediaPlayer.EventState.EventStateStop.ordinal() + 1);
    }

    static {
        INSTANCE = new StopStateRunnable();
    }
}
