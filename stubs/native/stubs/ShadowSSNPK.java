// Stand-in for libandroidnpk2's native of SSNPK (the NPK reader for a package at an offset in a file), through Npk.
package stubs;

import kr.co.sysavan.android_npk2.SSNPK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSNPK.class)
public class ShadowSSNPK {
    @Implementation
    protected static long openNPKPackage(String fileName, int foff, int fsize) {
        return Npk.open(fileName, foff, fsize);
    }
}
