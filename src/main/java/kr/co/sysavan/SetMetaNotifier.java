/*
 * Queued Runnable that passes a set-meta success flag to native onPlayerSetMetaByKey.
 */
package kr.co.sysavan;

final class SetMetaNotifier implements Runnable {
    final boolean success;

    SetMetaNotifier(boolean success) {
        this.success = success;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerSetMetaByKey(this.success);
    }
}
