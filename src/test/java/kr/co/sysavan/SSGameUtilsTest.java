/*
 * Checks the static SSGameUtils helpers against Robolectric's device. They cover the device and
 * app description, time strings in the game's fourteen-digit year-to-second format, the network
 * state code, and the intents for web pages and support mail, plus app termination. Before each
 * test, setUp gives SSGameUtils the application and a fresh activity and initializes and
 * configures SmartPatcher.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;
import java.util.TimeZone;

import kr.co.sysavan.sspatcher.SmartPatcher;
import kr.co.sysavan.sspatcher.UdidManager;

@RunWith(RobolectricTestRunner.class)
public class SSGameUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SSGameUtils.setApplication(app);
        SSGameUtils.setActivity(activity);
        SmartPatcher.getInstance().init(app);
        SmartPatcher.getInstance().configure("cms1", "app1");
    }

    @Test
    public void theDeviceAndAppAreDescribed() {
        assertEquals(Locale.getDefault().getCountry(), SSGameUtils.getCountryCode());
        assertEquals(Build.DEVICE, SSGameUtils.getDevice());
        assertEquals(Build.VERSION.RELEASE, SSGameUtils.getOSVersion());
        assertEquals("1.0", SSGameUtils.getAppVersion());
        assertEquals(UdidManager.getUdid(app), SSGameUtils.getUniqueDeviceId());
        assertFalse(SSGameUtils.getIsTVMode());
        // Declaring the leanback feature flips the TV check from false to true, so the check reads
        // the package manager when it is called rather than once.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        assertTrue(SSGameUtils.getIsTVMode());
    }

    @Test
    public void timesAreReckonedInTheGamesFormat() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        // the game reads ASCII digits whatever the device's language
        Locale.setDefault(new Locale("ar", "EG"));
        // Adding 90 seconds turns the clock part 000000 into 000130; 2592000 seconds is thirty
        // days, which takes day 01 to day 31 of the same month; text that is not a timestamp gives
        // an empty string.
        assertEquals("20240101000130", SSGameUtils.getTimeWithDelta("20240101000000", 90));
        assertEquals("20240131000000", SSGameUtils.getTimeWithDelta("20240101000000", 2592000));
        assertEquals("", SSGameUtils.getTimeWithDelta("soon", 90));
        // The reverse calculation yields the 90 seconds back, and an unreadable start gives 0.
        assertEquals(90, SSGameUtils.getElapsedTimeInSec("20240101000000", "20240101000130"));
        assertEquals(0, SSGameUtils.getElapsedTimeInSec("then", "20240101000130"));
        // Epoch 0 reads as 09:00:00 because Seoul is UTC+9, which is also the 32400 seconds (9 ×
        // 3600) of the offset checked next.
        assertEquals("19700101090000", SSGameUtils.convertTimeFrom1970Time(0));
        assertEquals(32400, SSGameUtils.getTimeZoneOffsetInSec());
        double now = SSGameUtils.timeFrom1970();
        // Both sides take the current time in seconds plus the same thirty-day delta, so they must
        // produce the same string.
        assertEquals(SSGameUtils.convertTimeFrom1970Time(now + 2592000), SSGameUtils.getLocalTimeWithDelta(2592000));

        // in summer Berlin is two hours ahead, one of them daylight saving (the app's clock is Robolectric's)
        SystemClock.setCurrentTimeMillis(1719792000000L); // 2024-07-01 00:00 UTC
        // The clock is moved before the zone is checked because the offset depends on the current
        // instant; 7200 is 2 × 3600.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        assertEquals(7200, SSGameUtils.getTimeZoneOffsetInSec());
    }

    @Test
    public void theNetworkStateFollowsThePatchersMode() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Per these assertions, Wi-Fi maps to 2, mobile to 3 and no active network to 0. Airplane
        // mode maps to 1 even with no network, so it takes precedence over the missing network.
        assertEquals(2, SSGameUtils.getNetworkState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(3, SSGameUtils.getNetworkState());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, SSGameUtils.getNetworkState());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals(1, SSGameUtils.getNetworkState());
    }

    @Test
    public void pagesMailsAndTheEnd() {
        SSGameUtils.openWebPage("https://example.com/help");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/help", page.getDataString());

        // Even with two empty strings the mail gets a recipient and the app name as subject. The
        // body is the user's text, a separator, then lines for app, version, store and OS, and it
        // ends with the free storage as a positive number.
        assertTrue(SSGameUtils.sendCSEmail("", "", "it crashed", true));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("SSGameLib", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("it crashed\n\n--------\nAppName: SSGameLib\nVersion: 1.0\nStore: googlemarket\n"));
        assertTrue(body, body.contains("\nOS: android\n") && body.matches("(?s).*AvailableStorage: [1-9]\\d*"));

        // Ends both the activity and the process; the Robolectric process shadow records the kill
        // of the current pid.
        SSGameUtils.terminateApp();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
