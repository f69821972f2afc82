/*
 * Queued Runnable that passes a clear-meta success flag and the tag returned by SSApi to the
 * native onPlayerClearMetaByKey callback.
 */
package kr.co.sysavan;

final class ClearMetaNotifier implements Runnable {
    final boolean success;
    final String tag;

    ClearMetaNotifier(boolean success, String tag) {
        this.success = success;
        this.tag = tag;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerClearMetaByKey(this.success, this.tag);
    }
}
