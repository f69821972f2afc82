/*
 * Queued Runnable that delivers the Kakao registration success flag and signed-up flag to native
 * onPlayerRegisterToKakao; the constructor takes success first.
 */
package kr.co.sysavan;

final class KakaoRegisterNotifier implements Runnable {
    final boolean signedUp;
    final boolean success;

    KakaoRegisterNotifier(boolean success, boolean signedUp) {
        this.success = success;
        this.signedUp = signedUp;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerRegisterToKakao(this.success, this.signedUp);
    }
}
