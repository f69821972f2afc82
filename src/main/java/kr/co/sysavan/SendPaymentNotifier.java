/*
 * Queued Runnable that passes a Kakao payment success flag to native onSendPaymentToKakao.
 */
package kr.co.sysavan;

final class SendPaymentNotifier implements Runnable {
    final boolean success;

    SendPaymentNotifier(boolean success) {
        this.success = success;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onSendPaymentToKakao(this.success);
    }
}
