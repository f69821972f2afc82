package kr.co.sysavan.anicommon;

final class ShareResultNotifier implements Runnable {
    public static final ShareResultNotifier INSTANCE = new ShareResultNotifier();
    private ShareResultNotifier() {}

    public void run() {
        ShareHelper.INSTANCE.nativeOnShareImageResult(ShareHelper.SHARE_TARGET_FACEBOOK);
    }
}
