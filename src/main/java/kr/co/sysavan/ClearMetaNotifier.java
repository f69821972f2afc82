package kr.co.sysavan;

final class ClearMetaNotifier implements Runnable {
    final boolean $success;
    final String $value;

    ClearMetaNotifier(boolean z, String str) {
        this.$success = z;
        this.$value = str;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerClearMetaByKey(this.$success, this.$value);
    }
}
