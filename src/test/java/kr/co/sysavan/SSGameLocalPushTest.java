/*
 * Tests local push scheduling. addLocalPush takes a yyyyMMddHHmmss time and schedules an alarm for
 * it, and firing the alarm posts a notification with the message and picture whose tap intent
 * carries the push as JSON. Past, unreadable or null times schedule nothing, a repeated key
 * replaces its alarm, and pushes are removed by key or all at once.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SSGameLocalPushTest {
    private Application app;
    private AlarmManager am;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Gives the bridge the application before any push is added.
        SSGameLocalPush.setApplication(app);
    }

    private static String inMinutes(int minutes) {
        // Formats now plus the given minutes in the bridge's time format; 60_000L makes the
        // product a long, so 60 minutes adds 3,600,000 ms.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + minutes * 60_000L));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(am).getScheduledAlarms();
    }

    @Test
    public void aLocalPushFiresAtItsTimeAsANotificationWithItsPicture() throws Exception {
        File picture = new File(app.getCacheDir(), "reward.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x4 PNG on disk gives the push a picture to load.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String time = inMinutes(60);
        SSGameLocalPush.addLocalPush("daily", time, "Come back!", 7, picture.getAbsolutePath());
        Idle.until(() -> alarms().size() == 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // The time string keeps only whole seconds, so the trigger equals that string parsed back,
        // not now plus exactly 60 minutes.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime(), alarm.getTriggerAtMs());

        // Sending the alarm's PendingIntent runs what the alarm would run at its time.
        alarm.operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Idle.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Come back!", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // a tap hands the game's activity the push's json with the game's extra value
        String json = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("sspush_json");
        assertEquals(7, new JSONObject(json).getInt("extra"));
        // Once fired, the push is no longer among the stored local pushes.
        assertEquals(0, kr.co.sysavan.sspush.SSLocalPush.getLocalPushes(app).size());
    }

    @Test
    public void pastOrUnreadableTimesAreRefusedAndPushesAreRemovedByKeyOrAll() throws Exception {
        SSGameLocalPush.addLocalPush("past", inMinutes(-5), "late", 0, "");
        SSGameLocalPush.addLocalPush("typo", "tomorrow", "never", 0, "");
        SSGameLocalPush.addLocalPush("none", null, "never", 0, "");
        SSGameLocalPush.addLocalPush("a", inMinutes(10), "A", 0, "");
        SSGameLocalPush.addLocalPush("b", inMinutes(20), "B", 0, "");
        // Only a and b get alarms; the sleep gives any late scheduling of the refused three time
        // to show before the count is checked again.
        Idle.until(() -> alarms().size() == 2);
        Thread.sleep(200);
        assertEquals(2, alarms().size());

        // Adding key a again moves its alarm to 30 minutes instead of adding a third.
        SSGameLocalPush.addLocalPush("a", inMinutes(30), "A again", 0, "");
        Idle.until(() -> alarms().stream().anyMatch(x -> x.getTriggerAtMs() > System.currentTimeMillis() + 25 * 60_000L));
        assertEquals(2, alarms().size());

        SSGameLocalPush.removeLocalPush("b");
        // Removal takes effect at once, with no waiting.
        assertEquals(1, alarms().size());
        SSGameLocalPush.removeAllLocalPushes();
        assertEquals(0, alarms().size());
    }
}
