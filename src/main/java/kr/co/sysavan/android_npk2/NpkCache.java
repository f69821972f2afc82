package kr.co.sysavan.android_npk2;

import java.io.File;
import java.util.WeakHashMap;

public class NpkCache {
    // -----------------------------------------------------------------
    // class definition
    // -----------------------------------------------------------------
    /**
     * Entity
     */
    public static final class Entity {
        /**
         * constructor
         */
        public Entity(NpkPackage npkPackage, long entityHandle) {
            // Holding the package keeps it reachable, so it is not finalized and closed while this
            // Entity is in use.
            npk = npkPackage;
            handle = entityHandle;
        }

        // -----------------------------------------------------------------
        // instance var
        // -----------------------------------------------------------------
        private final NpkPackage npk;
        private final long handle;

        // -----------------------------------------------------------------
        // public
        // -----------------------------------------------------------------
        /**
         * get the size of Entity.
         *
         * Return the total length of the Entity, or -1 if the package is closed
         */
        public final int size() {
            // Same monitor as the package's synchronized close(), so the handle cannot be closed
            // between the check and the native call.
            synchronized (npk) {
                if (npk.getHandle() != 0) {
                    return NPK.getEntitySize(handle);
                }
            }
            return -1;
        }

        /**
         * Read data from this Entity.
         *
         * @param buffer buffer to read data
         * @param offset offset to store buffer
         * @param length maximum size to read
         * @return result of NPK.readEntity, or -1 if the package is closed
         */
        public final int read(byte[] buffer, int offset, int length) {
            synchronized (npk) {
                if (npk.getHandle() != 0) {
                    return NPK.readEntity(handle, buffer, offset, length);
                }
            }
            // Reached only when the package was closed before this call.
            return -1;
        }
    }

    /** Opened NPK package, held by its native handle */
    public static final class NpkPackage {
        // -----------------------------------------------------------------
        // instance var
        // -----------------------------------------------------------------
        private long handle;

        // -----------------------------------------------------------------
        // constructor
        // -----------------------------------------------------------------
        /**
         * constructor
         * @param handle from NPK
         */
        public NpkPackage(long handle) {
            this.handle = handle;
        }

        // -----------------------------------------------------------------
        // public
        // -----------------------------------------------------------------
        /**
         * close file
         */
        public synchronized final void close() {
            // Idempotent: a second close, or close after finalize, skips the native call.
            if (handle != 0) {
                NPK.closeNPKPackage(handle);
            }
            // Zero marks the package closed; size() and read() then return -1 and openEntity()
            // returns null.
            handle = 0;
        }

        /**
         * get an entity from this NPKPackage
         * @return
         * null if couldn't open it
         */
        public synchronized final Entity openEntity(String path) {
            if (handle != 0) {
                // A zero entity handle means the path was not found or could not be opened.
                long entityHandle = NPK.getEntity(handle, path);
                if (entityHandle != 0) {
                    return new Entity(this, entityHandle);
                }
            }
            return null;
        }

        /**
         * get NPK handle
         */
        public final long getHandle() {
            // Not synchronized; Entity reads it only while holding the package lock.
            return handle;
        }

        // -----------------------------------------------------------------
        // override
        // -----------------------------------------------------------------
        @Override
        protected final void finalize() {
            // Releases the native handle when the package is collected without an explicit
            // close().
            if (handle != 0) {
                close();
            }
        }
    }

    // -----------------------------------------------------------------
    // static var / method / class
    // -----------------------------------------------------------------
    public static WeakHashMap<String, NpkPackage> cache = new WeakHashMap<>();

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        /**
         * open NPKPackage (cached)
         *
         * @param absPath path of NPK file
         * @param sx      start x
         * @param sy      start y
         * @param ex      end x
         * @param ey      end y
         * @return if succeeded return NPKPackage, if failed return null
         */
        private NpkPackage openPackage(String absPath, int sx, int sy, int ex, int ey) {
            File path = new File(absPath);

            // Check-and-insert under one lock, so concurrent callers for the same file get one
            // package and one native open.
            synchronized (cache) {
                // Missing paths and directories return null without reaching native code.
                if (!path.isFile() || !path.exists()) return null;

                NpkPackage npkPackage;

                // Keyed by absolute path, so different spellings of the same file share one
                // package.
                String path2 = path.getAbsolutePath();
                // On a cache hit, sx, sy, ex and ey are ignored; the package keeps the values it
                // was first opened with.
                npkPackage = cache.get(path2);

                if (npkPackage == null) {
                    long handle = NPK.openNPKPackage(path2, sx, sy, ex, ey);
                    // Failures are not cached, so the next call retries the native open.
                    if (handle != 0L) {
                        npkPackage = new NpkPackage(handle);
                        cache.put(path2, npkPackage);
                    }
                }
                return npkPackage;
            }
        }

        /**
         * open entity (cached)
         *
         * @param npkPath    path of NPK file
         * @param entityPath package path of entity
         * @param sx         start x
         * @param sy         start y
         * @param ex         end x
         * @param ey         end y
         * @return if succeeded return Entity, if failed return null
         */
        public final Entity openEntity(String npkPath, String entityPath, int sx, int sy, int ex, int ey) {
            NpkPackage pack = openPackage(npkPath, sx, sy, ex, ey);
            return pack != null ? pack.openEntity(entityPath) : null;
        }
    }
}
