/*
 * Trampoline activity for notification taps. Both a fresh launch and a new intent delivered to an
 * existing instance pass the intent to NotificationClickHandler and then finish at once, so the
 * activity never stays on screen.
 */
package kr.co.sysavan.sspush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import notification.NotificationClickHandler;

public final class SSPushNotificationClickedActivity extends Activity {
    public static final NotificationClickHandler Companion = new NotificationClickHandler();

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        NotificationClickHandler.handleIntent(intent);
        finish();
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NotificationClickHandler.handleIntent(intent);
        finish();
    }
}
