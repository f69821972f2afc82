package kr.co.sysavan.android_npk2;

/**
 * Thin JNI bridge; all methods operate on raw native handles, where 0 means failure or none.
 */
public final class NPK {
    static {
        // Runs before any native method here can be called; a missing library fails class
        // initialization.
        System.loadLibrary("androidnpk2");
    }

    /**
     * open npk file
     */
    public final native static long openNPKPackage(String fileName, int sx, int sy, int ex, int ey);

    /**
     * close npk file
     */
    public final native static void closeNPKPackage(long handle);

    /**
     * get entity handle
     */
    public final native static long getEntity(long npkHandle, String filePath);

    /**
     * get entity size
     */
    public final native static int getEntitySize(long entityHandle);

    /**
     * read entity data
     */
    public final native static int readEntity(long entityHandle, byte[] data, int offset, int length);
}
