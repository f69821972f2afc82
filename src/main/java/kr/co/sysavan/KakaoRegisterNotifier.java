package kr.co.sysavan;

final class KakaoRegisterNotifier implements Runnable {
    final boolean $signedUp;
    final boolean $success;

    KakaoRegisterNotifier(boolean z, boolean z2) {
        this.$success = z;
        this.$signedUp = z2;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerRegisterToKakao(this.$success, this.$signedUp);
    }
}
