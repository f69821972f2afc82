// Stand-in for libandroidnpk2's natives of NPK (the NPK reader): they open, find and read through Npk.
package stubs;

import kr.co.sysavan.android_npk2.NPK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * openNPKPackage drops its four coordinates and gives Npk.open 0 and 0 where ShadowSSNPK passes an
 * offset and a size.
 */
@Implements(NPK.class)
public class ShadowNPK {
    @Implementation
    protected static long openNPKPackage(String fileName, int sx, int sy, int ex, int ey) {
        return Npk.open(fileName, 0, 0);
    }

    @Implementation
    protected static void closeNPKPackage(long handle) {
        Npk.close(handle);
    }

    @Implementation
    protected static long getEntity(long npkHandle, String filePath) {
        return Npk.entity(npkHandle, filePath);
    }

    @Implementation
    protected static int getEntitySize(long entityHandle) {
        return Npk.size(entityHandle);
    }

    @Implementation
    protected static int readEntity(long entityHandle, byte[] data, int offset, int length) {
        return Npk.read(entityHandle, data, offset, length);
    }
}
