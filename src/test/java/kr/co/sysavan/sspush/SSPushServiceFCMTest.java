/*
 * Feeds FCM-style intents to SSPushServiceFCM and checks the notifications it posts, where a tap
 * leads and what reaches a local push server. setUp starts that server and writes its URL and the
 * game activity's class into the app's meta-data. It then initializes GameContext and SSPush and
 * serves a small PNG as cat.png.
 */
package kr.co.sysavan.sspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.ByteArrayOutputStream;
import java.util.List;

import kr.co.sysavan.Idle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.sysavan.sscore.GameContext;

import push.SSPush;
import push.SSPushConfig;
import stubs.LocalServer;
import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class SSPushServiceFCMTest {
    private Application app;
    private NotificationManager nm;
    /**
     * The server URL from PushServer.start; the image URL replaces "/push" in it with
     * "/push/img/cat.png", so a base ending in /push becomes one ending in /push/img/cat.png.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        base = PushServer.start();
        Bundle metaData = new Bundle();
        metaData.putString(SSPush.SERVER_URL_KEY, base);
        metaData.putString("kr.co.sysavan.sspush.TARGET_CLASS", "kr.co.sysavan.GameActivity");
        // getInternalMutablePackageInfo lets the test replace the meta-data the app reads from its
        // manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // androidx.startup runs the initializers once a process; each test has an app of its own
        GameContext.initialize(app);
        SSPush.init(new SSPushConfig());
        // Real PNG bytes of an 8 by 4 bitmap, so the downloaded picture can be decoded into
        // EXTRA_PICTURE.
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        PushServer.images.put("cat.png", png.toByteArray());
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** Hands a message to the app's FCM service as FCM does: an Intent with the message's fields as extras. */
    private static void deliver(String... keyValues) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Arguments come as key, value pairs: ("a","1","b","2") puts a=1 and b=2; an odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(SSPushServiceFCM.class, intent).create().startCommand(0, 1);
    }

    private Notification waitForNotification(int n) throws InterruptedException {
        // Waits for at least n notifications, then returns the last one the shadow lists.
        Idle.until(() -> shadowOf(nm).getAllNotifications().size() >= n);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void anSSPushMessageIsShownWithItsPictureFromTheServerAndATapOpensTheGame() throws Exception {
        // msg_id, title, msg and img_url travel inside sspush_json, while "stage" is a separate
        // extra that must reach the game intent unchanged.
        deliver("google.message_id", "0:1", "sspush_json",
                "{\"msg_id\":\"m1\",\"title\":\"Hello\",\"msg\":\"A new song\",\"img_url\":\"" + base.replace("/push", "/push/img/cat.png") + "\"}",
                "stage", "7");
        Notification n = waitForNotification(1);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new song", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("sspush", n.getChannelId());
        assertNotNull(n.getSmallIcon().loadDrawable(app)); // Android refuses a notification without a valid one
        // Exactly one request for the image, so it is fetched only once.
        assertEquals(1, LocalServer.received().stream().filter(r -> r.path.equals("/push/img/cat.png")).count());

        // getSavedIntent unwraps the PendingIntent. The tap targets
        // SSPushNotificationClickedActivity, which is then expected to start the TARGET_CLASS
        // activity from the meta-data.
        Intent clicked = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SSPushNotificationClickedActivity.class.getName(), clicked.getComponent().getClassName());
        Robolectric.buildActivity(SSPushNotificationClickedActivity.class, clicked).create();
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals("kr.co.sysavan.GameActivity", game.getComponent().getClassName());
        assertEquals("7", game.getStringExtra("stage"));
        Idle.until(() -> PushServer.events(app.getPackageName()).contains("clicked"));
    }

    @Test
    public void aPlainNotificationIsShownAsBigTextAndTheSameMessageIdOnlyOnce() throws Exception {
        // gcm.n.e set to "1" with gcm.n.title and gcm.n.body is the form of an FCM notification
        // message; its body is expected as big text.
        deliver("google.message_id", "0:2", "gcm.n.e", "1", "gcm.n.title", "Title", "gcm.n.body", "Body text");
        Notification n = waitForNotification(1);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Delivering message id 0:2 again must post nothing. 0:3, which has no title, is the
        // second notification, and the count of 2 below shows the repeat was dropped.
        deliver("google.message_id", "0:2", "gcm.n.e", "1", "gcm.n.title", "Title", "gcm.n.body", "Body text");
        deliver("google.message_id", "0:3", "gcm.n.e", "1", "gcm.n.body", "Second");
        Notification second = waitForNotification(2);
        assertEquals("Second", second.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aCampaignIsShownNoMoreThanItsCapAndAMessageWithoutContentIsDropped() throws Exception {
        String campaign = "{\"msg\":\"Sale\",\"campaign_id\":\"C1\",\"max_show_cnt\":1}";
        // Campaign C1 may show once. b repeats it, c has no sspush_json and d's value is not JSON,
        // so of b to e only e, a different campaign, should post.
        deliver("msg_id", "a", "sspush_json", campaign);
        waitForNotification(1);
        deliver("msg_id", "b", "sspush_json", campaign);
        deliver("msg_id", "c", "other", "data only");
        deliver("msg_id", "d", "sspush_json", "not json");
        deliver("msg_id", "e", "sspush_json", "{\"msg\":\"Other campaign\",\"campaign_id\":\"C2\",\"max_show_cnt\":1}");
        assertEquals("Other campaign", waitForNotification(2).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The sleep gives any late work from b, c or d time to post before the final count.
        Thread.sleep(300);
        Idle.until(() -> true);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aNewTokenReachesThePushServer() throws Exception {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-1");
        Robolectric.buildService(SSPushServiceFCM.class, intent).create().startCommand(0, 1);
        // The server keeps each token request's JSON by package name; the test checks its token
        // and push_enabled fields.
        Idle.until(() -> PushServer.tokens.containsKey(app.getPackageName()));
        assertEquals("tok-1", PushServer.tokens.get(app.getPackageName()).getString("token"));
        assertEquals(true, PushServer.tokens.get(app.getPackageName()).getBoolean("push_enabled"));
    }
}
