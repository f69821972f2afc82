package kr.co.sysavan;

final class SetMetaNotifier implements Runnable {
    final boolean $success;

    SetMetaNotifier(boolean z) {
        this.$success = z;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onPlayerSetMetaByKey(this.$success);
    }
}
