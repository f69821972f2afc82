package kr.co.sysavan;

final class EventListNotifier implements Runnable {
    final boolean $success;
    final String $val;

    EventListNotifier(boolean z, String str) {
        this.$success = z;
        this.$val = str;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onEventList(this.$success, this.$val);
    }
}
