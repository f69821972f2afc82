/*
 * Queued Runnable that delivers the realm registration success flag and signed-up flag to native
 * onPlayerRegisterToRealm; the constructor takes success first.
 */
package kr.co.sysavan;

final class RealmRegisterNotifier implements Runnable {
    final boolean signedUp;
    final boolean success;

    RealmRegisterNotifier(boolean success, boolean signedUp) {
        this.success = success;
        this.signedUp = signedUp;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerRegisterToRealm(this.success, this.signedUp);
    }
}
