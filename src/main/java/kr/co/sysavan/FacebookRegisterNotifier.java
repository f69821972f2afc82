package kr.co.sysavan;

final class FacebookRegisterNotifier implements Runnable {
    final boolean $signedUp;
    final boolean $success;

    FacebookRegisterNotifier(boolean z, boolean z2) {
        this.$success = z;
        this.$signedUp = z2;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerRegisterToFacebook(this.$success, this.$signedUp);
    }
}
