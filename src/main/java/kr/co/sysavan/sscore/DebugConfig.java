package kr.co.sysavan.sscore;

/** Whether this is a debug build: debug-only output (the product page's status toasts) shows only then. */
public final class DebugConfig {
    public static boolean isDebug;

    private DebugConfig() {
    }
}
