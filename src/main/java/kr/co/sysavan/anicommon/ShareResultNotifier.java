/*
 * Runnable that passes its stored share target index to ShareHelper's native result callback when
 * run.
 */
package kr.co.sysavan.anicommon;

final class ShareResultNotifier implements Runnable {
    private final int shareTarget;

    ShareResultNotifier(int shareTarget) {
        this.shareTarget = shareTarget;
    }

    public void run() {
        ShareHelper.INSTANCE.nativeOnShareImageResult(shareTarget);
    }
}
