/*
 * Holds one Application set by setApp and offers a whitespace check plus a TV check that depends
 * on it.
 */
package kr.co.sysavan.context;

import android.app.Application;

public final class AppHolder {
    private static Application currentApp;

    /**
     * True when every char is at most 32 (space or control), including an empty s. start skips
     * leading such chars, then end skips trailing ones. For example, " \t" leaves start past end
     * and gives true, while " a " gives false. A null s throws.
     */
    public static final boolean isBlank(final String s) {
        int length = s.length();
        boolean hasNonBlank = false;
        int start = 0;
        int end = length - 1;
        while (start <= end) {
            boolean match = (s.charAt(!hasNonBlank ? start : end) <= 32);
            if (!hasNonBlank) {
                if (!match) {
                    hasNonBlank = true;
                } else {
                    start++;
                }
            } else {
                if (!match) {
                    break;
                }
                end--;
            }
        }
        return s.subSequence(start, end + 1).toString().length() == 0;
    }

    public final static void setApp(final Application app) {
        currentApp = app;
    }
    public final static Application getApp() {
        return currentApp;
    }

    /**
     * False below Lollipop or before setApp; otherwise the package manager is asked for the
     * leanback feature.
     */
    public final static boolean isTvDevice() {
        boolean isTv = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // TV devices report the leanback feature
            if ((currentApp != null) && (currentApp.getPackageManager() != null)) {
                isTv = currentApp.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK);
            }
        }
        return isTv;
    }
}
