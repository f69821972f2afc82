/*
 * Checks that SharedPreferenceHelper writes through the app held by AppHolder and reads values
 * back, both through its own getters and directly from the private preferences file SSPreferrence.
 * With the app cleared, reads give back the caller's defaults even right after a put.
 */
package kr.co.sysavan.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceHelperTest {
    @Test
    public void valuesComeBackFromThePreferencesFile() {
        Application app = RuntimeEnvironment.getApplication();
        AppHolder.setApp(app);
        SharedPreferenceHelper.putBoolean("b", true);
        SharedPreferenceHelper.putFloat("f", 1.5f);
        SharedPreferenceHelper.putInt("i", 7);
        SharedPreferenceHelper.putString("s", "text");

        assertTrue(SharedPreferenceHelper.getBoolean2("b", false));
        assertEquals(1.5f, SharedPreferenceHelper.getFloat2("f", 0f), 0f);
        assertEquals(7, SharedPreferenceHelper.getInt2("i", 0));
        assertEquals("text", SharedPreferenceHelper.getString2("s", null));
        // Mode 0 is Context.MODE_PRIVATE. Reading the same file directly shows the helper's puts
        // land in it.
        SharedPreferences file = app.getSharedPreferences("SSPreferrence", 0);
        assertEquals(7, file.getInt("i", 0));
        assertEquals("text", file.getString("s", null));
    }

    @Test
    public void withoutAnAppDefaultsComeBack() {
        AppHolder.setApp(null);
        SharedPreferenceHelper.putInt("i", 7);
        // The default 3 comes back, not the 7 just put.
        assertEquals(3, SharedPreferenceHelper.getInt2("i", 3));
        assertEquals("d", SharedPreferenceHelper.getString2("s", "d"));
    }
}
