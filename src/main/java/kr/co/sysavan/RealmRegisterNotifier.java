package kr.co.sysavan;

final class RealmRegisterNotifier implements Runnable {
    final boolean $signedUp;
    final boolean $success;

    RealmRegisterNotifier(boolean z, boolean z2) {
        this.$success = z;
        this.$signedUp = z2;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerRegisterToRealm(this.$success, this.$signedUp);
    }
}
