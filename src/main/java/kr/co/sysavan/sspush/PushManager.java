/*
 * Holds sspush's settings. Push on/off and the badge count live in PushPreferences, and the
 * notification's icon, color, priority, large-icon switch and target Activity come from manifest
 * meta-data. Callers set two static fields, alwaysNotify and targetClassName, at run time, and
 * targetClassName overrides the meta-data target. A main-thread Handler and a one-thread Executor
 * are exposed as shared statics.
 */
package kr.co.sysavan.sspush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kr.co.sysavan.sscore.GameContext;

/**
 * sspush 의 설정과 상태. 푸시 on/off 와 배지 수는 preferences "kr.co.sysavan.sspush" 에,
 * 알림 아이콘/색/우선순위/대상 Activity 는 manifest 의 meta-data (kr.co.sysavan.sspush.ICON, COLOR, PRIORITY,
 * LARGE_ICON, TARGET_CLASS) 에서 읽는다.
 */
public final class PushManager {
    public static final String TAG = "SSPush";
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so tasks run one at a time in the order they are submitted.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    /** true 면 앱이 앞에 있어도 알림을 띄운다. */
    public static boolean alwaysNotify = false;
    /** 알림을 누르면 열 Activity (없으면 meta-data, 그것도 없으면 launcher). */
    public static String targetClassName = null;

    public static void setPushEnabled(Context context, boolean enabled) {
        PushPreferences.putBoolean(context, "push_enabled", enabled);
    }

    public static boolean isNotificationDisabled(Context context) {
        // Push stays enabled until setPushEnabled(false) is stored, because an unset key reads as
        // true.
        return !PushPreferences.getBoolean(context, "push_enabled", true);
    }

    /** launcher 의 배지 수를 정한다 (배지를 지원하는 launcher 들이 받는 broadcast). */
    public static void setBadgeCount(Context context, int count) {
        // The count is stored before the broadcast, whether or not the launcher acts on it.
        PushPreferences.putInt(context, "badge_cnt", count);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The class name is added only when the package has a launch intent with a component.
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    public static int getIconResId(Context context) {
        // A missing key gives 0, as it does for COLOR and PRIORITY below.
        return GameContext.metaData(context).getInt("kr.co.sysavan.sspush.ICON", 0);
    }

    public static int getNotificationColor(Context context) {
        return GameContext.metaData(context).getInt("kr.co.sysavan.sspush.COLOR", 0);
    }

    public static int getNotificationPriority(Context context) {
        return GameContext.metaData(context).getInt("kr.co.sysavan.sspush.PRIORITY", 0);
    }

    public static boolean useLargeIcon(Context context) {
        return GameContext.metaData(context).getBoolean("kr.co.sysavan.sspush.LARGE_ICON", false);
    }

    public static String getTargetClassName(Context context) {
        // Bundle.getString gives null when the key is absent, so this can return null.
        return targetClassName != null ? targetClassName : GameContext.metaData(context).getString("kr.co.sysavan.sspush.TARGET_CLASS");
    }

    /** 알림 채널 (PushResources.notificationChannelId) 을 만든다. */
    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8.0 (API 26), and on older versions this
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(context.getString(PushResources.notificationChannelId),
                    context.getString(PushResources.notificationChannelName), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    private PushManager() {
    }
}
