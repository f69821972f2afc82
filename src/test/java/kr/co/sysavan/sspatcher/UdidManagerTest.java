/*
 * Checks that UdidManager creates an ID on the first call and stores it both in the file under the
 * app's files directory and in SSInterProcessDataProvider under the key "SSUDID.ssudid". Later
 * calls must return the same value, even after the in-memory cache is cleared. The file also pins
 * which strings count as valid IDs.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UdidManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File file = new File(context.getFilesDir(), "sysavan/.common/sspatcheruid");

    private void forgetTheCachedId() throws Exception {
        // Reflection on the private static cachedUdid, so renaming that field breaks this helper.
        Field cached = UdidManager.class.getDeclaredField("cachedUdid");
        cached.setAccessible(true);
        cached.set(null, "");
    }

    @Test
    public void anIdIsMadeOnceKeptAndReadBack() throws Exception {
        String udid = UdidManager.getUdid(context);
        assertTrue(UdidManager.isValidUdid(udid));
        assertEquals(udid, FileHelper.readText(file));
        assertEquals(udid, SSInterProcessDataProvider.INSTANCE.getValue(context, "SSUDID.ssudid"));
        assertEquals(udid, UdidManager.getUdid(context));

        forgetTheCachedId();
        // With the cache cleared, the same ID must come back from what was stored, instead of a
        // new one being made.
        assertEquals(udid, UdidManager.getUdid(context));
    }

    @Test
    public void onlyWellFormedIdsAreValid() {
        assertTrue(UdidManager.isValidUdid("ab-12"));
        assertFalse(UdidManager.isValidUdid("abc"));
        assertFalse(UdidManager.isValidUdid("ab_12!"));
    }
}
