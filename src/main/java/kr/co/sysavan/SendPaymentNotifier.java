package kr.co.sysavan;

final class SendPaymentNotifier implements Runnable {
    final boolean $success;

    SendPaymentNotifier(boolean z) {
        this.$success = z;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onSendPaymentToKakao(this.$success);
    }
}
