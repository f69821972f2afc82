/*
 * Checks that SSPush is already set up when the test application starts, with no init call in the
 * test: SSPush.client exists and the "sspush" notification channel is registered. After the server
 * URL meta-data points at a local stub, bringing an activity to the foreground must send a
 * "foreground" event for this package.
 */
package kr.co.sysavan.sspush;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import kr.co.sysavan.Idle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import push.SSPush;
import stubs.LocalServer;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class SSPushStartTest {
    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void theAutoInitializeMetaDataStartsSSPushWithItsChannelAndTheForegroundIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(SSPush.client);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("sspush"));

        Bundle metaData = new Bundle();
        metaData.putString(SSPush.SERVER_URL_KEY, PushServer.start());
        // The URL is set only after start-up, yet the event is expected at this server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Robolectric.buildActivity(Activity.class).setup();
        Idle.until(() -> PushServer.events(app.getPackageName()).contains("foreground"));
    }
}
