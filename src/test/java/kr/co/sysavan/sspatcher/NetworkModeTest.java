/*
 * Sets the active network and airplane mode through Robolectric shadows and checks which mode the
 * patcher reports for each case.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkModeTest {
    @Test
    public void theModeFollowsTheActiveNetworkAndAirplaneMode() {
        Application app = RuntimeEnvironment.getApplication();
        SmartPatcher patcher = SmartPatcher.getInstance();
        patcher.init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected wifi network maps to Wifi.
        assertEquals(SmartPatcher.NetworkMode.Wifi, patcher.getCurrentNetworkMode());
        assertTrue(patcher.isNetworkConnected(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A connected mobile network maps to ThreeG.
        assertEquals(SmartPatcher.NetworkMode.ThreeG, patcher.getCurrentNetworkMode());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(SmartPatcher.NetworkMode.None, patcher.getCurrentNetworkMode());
        // With no active network, the mode is None and no network is available.
        assertFalse(patcher.isNetworkAvailable());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // With no active network, turning on airplane mode changes the reported mode from None to
        // Airplane.
        assertEquals(SmartPatcher.NetworkMode.Airplane, patcher.getCurrentNetworkMode());
    }
}
