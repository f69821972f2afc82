/*
 * Loads the androidnpk2 native library and declares its package-open call, which takes an offset
 * and a size.
 */
package kr.co.sysavan.android_npk2;

public final class SSNPK {
    static {
        System.loadLibrary("androidnpk2");
    }

    /**
     * open npk file
     */
    public final native static long openNPKPackage(String fileName, int foff, int fsize);
}
