/*
 * Writes one value of each type through SSPreferrence, reads each back, and checks that a missing
 * key gives the default. It then shows that SharedPreferenceHelper reads and writes the same
 * stored values, once AppHolder has the application.
 */
package kr.co.sysavan.ssgamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.sysavan.context.AppHolder;
import kr.co.sysavan.context.SharedPreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SSPreferrenceTest {
    @Test
    public void nativePreferencesShareOneFileWithTheHelper() {
        SSPreferrence.setPrefBoolean("b", true);
        SSPreferrence.setPrefFloat("f", 2.5f);
        SSPreferrence.setPrefInt("i", 42);
        SSPreferrence.setPrefString("s", "v");
        // dump is called between the writes and the reads, which must still return what was
        // written.
        SSPreferrence.dump();

        assertTrue(SSPreferrence.getPrefBoolean("b", false));
        assertEquals(2.5f, SSPreferrence.getPrefFloat("f", 0f), 0f);
        assertEquals(42, SSPreferrence.getPrefInt("i", 0));
        assertEquals("v", SSPreferrence.getPrefString("s", "d"));
        assertEquals("d", SSPreferrence.getPrefString("none", "d"));

        // The helper works only after AppHolder is given the application.
        AppHolder.setApp(RuntimeEnvironment.getApplication());
        assertEquals(42, SharedPreferenceHelper.getInt2("i", 0));
        SharedPreferenceHelper.putBoolean("b", false);
        // A value written through the helper is what SSPreferrence reads next.
        assertFalse(SSPreferrence.getPrefBoolean("b", true));
    }
}
