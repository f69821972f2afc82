package kr.co.sysavan.android_npk2;

import java.io.File;

/**
 * offset npk loader
 */
public final class NpkLoader extends NpkCache {
    /**
     * Singleton; the constructor is private.
     */
    public static final NpkLoader INSTANCE = new NpkLoader();

    private NpkLoader() {}

    // -----------------------------------------------------------------
    // public
    // -----------------------------------------------------------------
    /**
     * open entity (cached)
     * @param npkPath NPK full path
     * @param entityPath package path of entity
     * @param foff NPK start offset
     * @param fsize NPK size
     * @return open entity
     */
    public static final NpkCache.Entity openEntityAt(String npkPath, String entityPath, int foff, int fsize) {
        // Shares NpkCache.cache with Companion, so a package opened by either path is returned to
        // both, whatever offset or size was passed.
        NpkCache.NpkPackage npkPackage = INSTANCE.openPackage(npkPath, foff, fsize);
        return npkPackage != null ? npkPackage.openEntity(entityPath) : null;
    }

    /**
     * open entity (cached)
     * @param npkPath NPK full path
     * @param entityPath package path of entity
     * @return open entity
     */
    public static final NpkCache.Entity openEntity(String npkPath, String entityPath) {
        // Passes 0 for both offset and size.
        return openEntityAt(npkPath, entityPath, 0, 0);
    }

    // -----------------------------------------------------------------
    // package loading
    // -----------------------------------------------------------------
    /**
     * open NPKPackage (cached)
     * @param fullPath NPK full path
     * @param foff NPK start offset
     * @param fsize NPK size
     * @return open NPKPackage
     */
    public final NpkCache.NpkPackage openPackage(String fullPath, int foff, int fsize) {
        File path = new File(fullPath);
        synchronized (cache) {
            if (!path.isFile() || !path.exists())
                return null;

            String path2 = path.getAbsolutePath();
            NpkCache.NpkPackage npkPackage = cache.get(path2);
            if (npkPackage == null) {
                // Used only on a cache miss; foff and fsize of later calls for the same path are
                // ignored.
                long handle = SSNPK.openNPKPackage(path2, foff, fsize);
                if (handle != 0L) {
                    npkPackage = new NpkCache.NpkPackage(handle);
                    cache.put(path2, npkPackage);
                }
            }
            return npkPackage;
        }
    }
}
