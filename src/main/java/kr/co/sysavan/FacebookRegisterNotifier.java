/*
 * Queued Runnable that delivers the Facebook registration success flag and signed-up flag to
 * native onPlayerRegisterToFacebook; the constructor takes success first.
 */
package kr.co.sysavan;

final class FacebookRegisterNotifier implements Runnable {
    final boolean signedUp;
    final boolean success;

    FacebookRegisterNotifier(boolean success, boolean signedUp) {
        this.success = success;
        this.signedUp = signedUp;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerRegisterToFacebook(this.success, this.signedUp);
    }
}
