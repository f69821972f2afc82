/*
 * Checks SSGamePush against the FCM service. A push delivered while unregistered posts no
 * notification. One delivered after registering posts a single notification whose text is the
 * message body. Setting the badge count sends a broadcast that carries the count and the package
 * name.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import kr.co.sysavan.sspush.SSPushServiceFCM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSGamePushTest {
    /**
     * Builds the messaging-event intent the service reads, with a message id and a JSON payload
     * whose msg field is the body, and runs it through a service created by Robolectric.
     */
    private static void deliver(String msgId, String body) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("msg_id", msgId).putExtra("sspush_json", "{\"msg\":\"" + body + "\"}");
        Robolectric.buildService(SSPushServiceFCM.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushTurnsOffAndOnAndTheBadgeIsSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        SSGamePush.unregisterPush();
        deliver("1", "while off");
        // A fixed wait followed by an idle pass gives any delivery time to happen before the test
        // asserts that none did.
        Thread.sleep(500);
        Idle.until(() -> true);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        SSGamePush.registerPush();
        deliver("2", "while on");
        Idle.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals("while on", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        SSGamePush.setBadgeCnt(5);
        // reduce keeps the last matching broadcast, so an earlier badge update cannot satisfy the
        // check.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }
}
