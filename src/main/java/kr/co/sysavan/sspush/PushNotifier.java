/*
 * Builds and posts a notification for a parsed PushMessage. show() drops disabled, repeated or
 * over-limit pushes, configures a NotificationCompat builder and its tap intent, then either posts
 * at once through notifyNow or, for an uncached http image, starts a download whose ImageCallback,
 * BigPictureTask and BigPictureUpdate finish the post later. notifyNow posts the notification,
 * updates the badge and briefly holds a wake lock. ActivityCallbacks reads push extras from a
 * launching intent to store a linked popup prefix.
 */
package kr.co.sysavan.sspush;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.sysavan.sspatcher.AppStateTracker;
import kr.co.sysavan.sspatcher.LiteFileDownloadManager;
import kr.co.sysavan.sspatcher.Logger;
import kr.co.sysavan.sspatcher.PatcherPreferences;
import kr.co.sysavan.sspatcher.SSInterProcessDataProvider;

import org.json.JSONArray;

public class PushNotifier {
    static final String TAG = PushManager.TAG;

    /**
     * Decides whether a campaign push may still be shown and records its id as a side effect. If
     * the local history list already holds the id, the push is refused outright. Otherwise every
     * stored history entry for the same key is scanned, and the push is refused once the id has
     * been seen maxShowCount times. Example: with maxShowCount 2 and the id present in two
     * entries, idCount reaches 2 and the result is false.
     */
    private static boolean shouldShow(Context context, PushMessage message) {
        int maxShowCount = message.maxShowCount;
        // Zero or negative means no limit, though show() only calls here with a positive count.
        if(maxShowCount <= 0){
            maxShowCount = Integer.MAX_VALUE;
        }
        String id = message.campaignId.toLowerCase(Locale.US).trim();

// 이번에 받은 push시점에 이미 같은 id가 push를 한적이 있나 보고, 있으면 push할 수 없다
// 이미 같은 id의 push를 한적이 있는지 없는지 보고 없으면 없는 기록 목록에 넣는다.
        List<String> historyLog = new ArrayList<String>();
        try {
            JSONArray table = new JSONArray(SSInterProcessDataProvider.INSTANCE.getValueOrDefault(context, "sspush_history_log", "[]"));
            for(int i = 0; i < table.length(); ++i) {
                String cid = table.getString(i).toLowerCase(Locale.US);
                if(id.equals(cid)){
                    // Returning here skips the save below, so the stored history stays as it was.
                    return false;
                }
                historyLog.add(cid);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

// 현재 인스톨된 모든 sspatcher들이 가진 push 기록 중 이번에 push될 id에 해당하는 개수를 센다.
// 0이면 현재 까지는 push하기에 문제가 없음을 의미한다.
        boolean shouldPush = true;
        List<SSInterProcessDataProvider.ProviderEntry> history_infos = SSInterProcessDataProvider.INSTANCE.getEntriesForKey(context, "sspush_history_log");
        int idCount = 0;
        for (SSInterProcessDataProvider.ProviderEntry entry : history_infos) {
            if(!shouldPush){
                break;
            }
            try {
                JSONArray table = new JSONArray(entry.getValue());
                for(int i = 0; i < table.length(); ++i) {
                    String cid = table.getString(i).toLowerCase(Locale.US);
                    if(id.equals(cid)){
                        idCount += 1;
                        if(idCount >= maxShowCount){
                            shouldPush = false;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }

// 없는 push기록이 있으면 현재 푸시정보를 추가한다.
        historyLog.add(id);

        // The id is appended even when shouldPush is false. Only the newest 20 ids are then kept
        // by dropping from the front, so a list of 21 loses its oldest id.
        int max_history_cnt = 20;
        while (historyLog.size() > max_history_cnt){
            historyLog.remove(0);
        }

// 기록을 저장한다.
        try {
            // A failed save is only logged, and the decision above is returned either way.
            JSONArray ary = new JSONArray(historyLog);
            String history_str = ary.toString();
            SSInterProcessDataProvider.INSTANCE.putValue(context, "sspush_history_log", history_str);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return shouldPush;
    }

	private static Bitmap loadBitmap(Context context, String url) {
		Bitmap b = null;
        InputStream instream = null;
		try {
            if(url.startsWith("file:///android_asset/")){
                String assetUrl = url.substring("file:///android_asset/".length());
                instream = context.getAssets().open(assetUrl);
            }else{
                instream = context.getContentResolver().openInputStream(Uri.parse(url));
            }

			b = BitmapFactory.decodeStream(instream);

		} catch (Throwable tr) {
			Logger.error(TAG, "", tr);
		} finally {
			if(instream != null){
                try {
                    instream.close();
                } catch (Exception ex) {}
            }
		}

		return b;
	}

	/**
	 * Maps an image URL to a fixed file in the cache directory: sspush_ plus the lowercase hex MD5
	 * of the URL bytes, plus the extension when getExtension finds one. The same URL therefore
	 * lands on the same file across pushes.
	 */
	private static File getCacheFile(Context context, String url) {
        String ext = getExtension(url);

        String file_name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuffer strBuf = new StringBuffer();
            for(byte ch : digest){
                strBuf.append(String.format("%02x", ch));
            }
            file_name = strBuf.toString();

        } catch (NoSuchAlgorithmException e) {
            // MD5 support is required on every Java platform, so this branch is treated as
            // impossible.
            throw new IllegalStateException(e);
        }

        if(!TextUtils.isEmpty(ext)){
            file_name = file_name + "." + ext;
        }
        file_name = "sspush_" + file_name;

        File cache_file = new File(context.getCacheDir(), file_name).getAbsoluteFile();
        return cache_file;
	}

    /**
     * Returns the text after the last dot only when that dot lies in the last path segment and at
     * most four characters follow it. Example: in a 20-character URL ending in .jpeg the dot is at
     * 15, and 15 + 6 = 21 > 20, so jpeg is kept. Ending in .webpx, the dot is at 14, and 20 is not
     * > 20, so there is no extension.
     */
    private static String getExtension(String url) {
        String ext = "";
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        //4글자 이하의 확장자만
        if(dot != -1 && dot > slash && (dot + 2 + 4) > url.length()){
            ext = url.substring(dot + 1, url.length());
        }
        return ext;
    }

    /**
     * Entry point for posting a push. id serves as both the notification id and the PendingIntent
     * request code, options are copied into the tap intent as extras, and a non-empty
     * targetClassOverride replaces the configured target activity.
     */
    public static void show(Context context, PushMessage pushMessage, int id, Bundle options, String targetClassOverride) {
        if (PushManager.isNotificationDisabled(context)) {
            return;
        }

        if(pushMessage == null){
            return;
        }

        //직전에 같은 메시지로 푸시를 보냈다면 무시한다.
        String preMsgId = PushPreferences.getString(context, "msg_id");
        // Only the last shown msg_id is remembered, compared case-insensitively. A push is dropped
        // only when it repeats the one right before it, and pushes with an empty msgId are never
        // dropped here.
        if(TextUtils.isEmpty(preMsgId) || !preMsgId.equalsIgnoreCase(pushMessage.msgId)) {
            PushPreferences.putString(context, "msg_id", pushMessage.msgId);
        }else{
            return; //직전 푸시와 같은 메시지이므로 무시
        }

//최대 푸시 개수 제한처리
//campagin_id가 없거나 max_show_cnt가 0이하면 이 기능을 비활성된 것이다.
        if(!TextUtils.isEmpty(pushMessage.campaignId)){
            if(pushMessage.maxShowCount > 0){
                if(!shouldShow(context, pushMessage)){
                    return;
                }
            }
        }

        PushManager.createNotificationChannel(context);
        final String channelId = context.getString(PushResources.notificationChannelId);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// With a custom color, the large icon depends on PushManager.useLargeIcon, and color
			// and priority are applied. Without a color, the large icon is always set and priority
			// is not.
			if(pushMessage.color != -1 && pushMessage.color != 0){
                if(PushManager.useLargeIcon(context)){
                    Bitmap midBmp = BitmapFactory.decodeResource(context.getResources(), pushMessage.iconResId);
                    if(midBmp != null){
                        builder.setLargeIcon(midBmp);
                    }
                }
				builder.setSmallIcon(pushMessage.iconResId).setColor(pushMessage.color).setPriority(pushMessage.priority);
			}else{
                Bitmap midBmp = BitmapFactory.decodeResource(context.getResources(), pushMessage.iconResId);
                if(midBmp != null){
                    builder.setLargeIcon(midBmp);
                }
                builder.setSmallIcon(pushMessage.iconResId);
            }
		}else{
			builder.setSmallIcon(pushMessage.iconResId);
		}
        // Without the VIBRATE permission, DEFAULT_ALL is narrowed to sound and lights so the
        // vibration default is not requested.
        boolean have_permission = (context.checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED);
        int defaults = Notification.DEFAULT_ALL;
		if(!have_permission){
			defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		}
        builder.setDefaults(defaults);

        // The target activity is chosen in this order: the override, then PushManager's configured
        // name, then this package's launcher activity.
        String targetClassNameFinal = !TextUtils.isEmpty(targetClassOverride) ? targetClassOverride : PushManager.getTargetClassName(context);
        PackageManager pm = context.getPackageManager();
        Intent packageIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        // A package with no launcher activity still gets an intent scoped to itself; its component
        // is null, so the default class name becomes empty.
        if (packageIntent == null) {
            packageIntent = new Intent().setPackage(context.getPackageName());
        }
        packageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        packageIntent.setAction(Intent.ACTION_MAIN);
        final String defaultEntryFullClassName = packageIntent.getComponent() != null ? packageIntent.getComponent().getClassName() : "";

        if (TextUtils.isEmpty(targetClassNameFinal)) {
            targetClassNameFinal = defaultEntryFullClassName;
        }

        // If neither class name loads, intent stays the package intent built above. When the first
        // name fails, targetClassNameFinal is switched to the default, so notifyNow receives the
        // name actually tried last.
        Intent intent = packageIntent;
        try {
            intent = new Intent(context, Class.forName(targetClassNameFinal));
        } catch (ClassNotFoundException e) {
            try {
                targetClassNameFinal = defaultEntryFullClassName;
                intent = new Intent(context, Class.forName(targetClassNameFinal));
            } catch (ClassNotFoundException e1) {
                Log.e(TAG, "", e1);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(options != null){
            intent.putExtras(options);
        }
// linked_popup ssevent_id prefix를 넣어준다.
        if(!TextUtils.isEmpty(pushMessage.linkedPopupEventIdPrefix)){
            // Stores the prefix with an expiry 24 hours ahead (1000 * 60 * 60 * 24 = 86,400,000
            // ms), kept as a string of epoch milliseconds.
            PatcherPreferences.putString(context, "sspatcher_linked_popup_event_id_prefix", pushMessage.linkedPopupEventIdPrefix);
            long expireTime = System.currentTimeMillis() + (1000L * 60 * 60 * 24);
            PatcherPreferences.putString(context, "sspatcher_linked_popup_expired_time", String.valueOf(expireTime));
        }

		builder.setAutoCancel(true);
        if(!TextUtils.isEmpty(pushMessage.title)){
            builder.setContentTitle(pushMessage.title);
        }
        builder.setContentText(pushMessage.message);

        // Using id as the request code keeps the pending intents of different notifications apart,
        // so each tap carries its own extras.
        PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pi);

		Notification notification;
		// With no image URL, the push is posted with BigTextStyle. An http URL uses the cache or
		// an asynchronous download. Any other URL is loaded synchronously and falls back to the
		// plain builder when it cannot be decoded.
		if(TextUtils.isEmpty(pushMessage.imageUrl)){
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
			if (!TextUtils.isEmpty(pushMessage.title)) {
				style.setBigContentTitle(pushMessage.title);
			}
			applyMessageText(style, pushMessage);

			notification = style.build();
		}else{
			if(pushMessage.imageUrl.startsWith("http")){
				File imgCache = getCacheFile(context, pushMessage.imageUrl);
				// A file cached by an earlier push with the same URL is posted right away. If
				// decoding or posting throws, the file is deleted and the image is downloaded
				// again.
				if(imgCache.exists()){
					try {
						Bitmap bmp = BitmapFactory.decodeFile(imgCache.getAbsolutePath());
						NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
						if (!TextUtils.isEmpty(pushMessage.title)) {
							style.setBigContentTitle(pushMessage.title);
						}
						applyMessageText(style, pushMessage);
						style.bigPicture(bmp);
                        notifyNow(style.build(), id, context, targetClassNameFinal, pushMessage);
                        Logger.info(TAG, "notify from cached image");
                        return;
					} catch (Throwable tr) {
						Logger.error(TAG, "", tr);
						imgCache.delete();
					}
				}

				// The download finishes the post later through ImageCallback, so show() returns
				// here without calling notifyNow.
				LiteFileDownloadManager imageDownload = new LiteFileDownloadManager(pushMessage.imageUrl);
				ImageCallback imgCallback = new ImageCallback(imageDownload, imgCache, builder, pushMessage, id, context, targetClassNameFinal);
				imageDownload.setListener(imgCallback);
				imageDownload.startDownload();
                return;
			}else{
                Bitmap bmp = loadBitmap(context, pushMessage.imageUrl);
                if(bmp != null){
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
                    if (!TextUtils.isEmpty(pushMessage.title)) {
                        style.setBigContentTitle(pushMessage.title);
                    }
                    applyMessageText(style, pushMessage);
                    style.bigPicture(bmp);
                    notification = style.build();
                }else{
                    notification = builder.build();
                }
			}
		}

        notifyNow(notification, id, context, targetClassNameFinal, pushMessage);
    }

    /**
     * Posts a finished notification. It is skipped while AppStateTracker reports the app active,
     * unless PushManager.alwaysNotify is set. The badge and wake lock are handled only when
     * NotificationManager was obtained.
     */
    protected static void notifyNow(Notification notification, int id, Context context, String targetClassNameFinal, PushMessage pushMessage) {
        if(!PushManager.alwaysNotify && AppStateTracker.instance.isActive()){
            return;
        }

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm != null){
            nm.notify(id, notification);
            updateBadge(context, pushMessage, targetClassNameFinal);
            acquireWakeLock(context, pushMessage);
        }
    }

    protected static void updateBadge(Context context, PushMessage pushMessage, String targetClassNameFinal) {
        try {
            final int badge_cnt = pushMessage.badgeCount;
            // Zero or negative counts leave the current badge alone, and badge failures are
            // swallowed so they never affect the post.
            if (badge_cnt > 0) {
                PushManager.setBadgeCount(context, badge_cnt);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * colorText messages hold the font HTML from applyColorTags and are parsed with Html.fromHtml,
     * in compact mode on N and later. BigTextStyle takes the text as its expanded text and
     * BigPictureStyle as its summary; any other style is left unchanged.
     */
    static void applyMessageText(NotificationCompat.Style style, PushMessage msg) {
        if(style instanceof NotificationCompat.BigTextStyle) {
            NotificationCompat.BigTextStyle bts = (NotificationCompat.BigTextStyle) style;
            if(msg.colorText) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    bts.bigText(Html.fromHtml(msg.message, Html.FROM_HTML_MODE_COMPACT));
                }else{
                    bts.bigText(Html.fromHtml(msg.message));
                }
            } else {
                bts.bigText(msg.message);
            }
        } else if (style instanceof NotificationCompat.BigPictureStyle) {
            NotificationCompat.BigPictureStyle bps = (NotificationCompat.BigPictureStyle) style;
            if(msg.colorText) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    bps.setSummaryText(Html.fromHtml(msg.message, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    bps.setSummaryText(Html.fromHtml(msg.message));
                }
            } else {
                bps.setSummaryText(msg.message);
            }
        }
    }

    /**
     * Wakes the device with a partial wake lock tagged with the package name and releases it after
     * 5000 ms through PushManager.handler. If acquire throws, tempWakeLock stays null and the
     * delayed release does nothing.
     */
    protected static void acquireWakeLock(Context context, PushMessage pushMessage) {
        final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock tempWakeLock = null;
        if(pm != null){
            PowerManager.WakeLock pmWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK
                    , context.getPackageName() + ":sspush");
            if(pmWakeLock != null){
                try {
                    pmWakeLock.acquire();
                    tempWakeLock = pmWakeLock;
                } catch (SecurityException ex) {
                    Logger.error(TAG, "WAKE_LOCK permission missed", ex);
                } catch (Throwable tr) {
                    Logger.error(TAG, "WAKE_LOCK exception", tr);
                    try {
                        pmWakeLock.release();
                    } catch (Throwable releaseError) {
                    }
                }
            }
        }
        final PowerManager.WakeLock finalWakeLock;
        finalWakeLock = tempWakeLock;
        PushManager.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(finalWakeLock != null){
                        finalWakeLock.release();
                    }
                } catch (Throwable tr) {
                }
            }
        }, 5000);
    }

    /**
     * Lifecycle listener that reads push data from the Intent that created an activity; only
     * onActivityCreated does any work.
     */
    static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Intent intent = activity.getIntent();
            if (intent == null) {
                return;
            }

            Bundle options = intent.getExtras();
            // SSPushHandled is written back onto the intent after processing, so a later
            // onActivityCreated that sees the same Intent object skips it.
            boolean handled = intent.getBooleanExtra("SSPushHandled", false);

            if(options != null && !handled){
                PushMessage pushMsg = new PushMessage();
                try{
                    boolean hasCustomMessage = pushMsg.fromBundle(activity, options);
                    // fromBundle returns true only for extras with a parsable sspush_json, so
                    // plain launches never store a prefix. The expiry matches show(): 24 hours
                    // ahead.
                    if(hasCustomMessage) {
                        if (!TextUtils.isEmpty(pushMsg.linkedPopupEventIdPrefix)) {
                            Log.d(TAG, "Set LinkedPopupEventIdPrefix = " + pushMsg.linkedPopupEventIdPrefix);
                            PatcherPreferences.putString(activity, "sspatcher_linked_popup_event_id_prefix", pushMsg.linkedPopupEventIdPrefix);
                            long expireTime = System.currentTimeMillis() + (1000L * 60 * 60 * 24);
                            PatcherPreferences.putString(activity, "sspatcher_linked_popup_expired_time", String.valueOf(expireTime));
                        }
                    }
                    intent.putExtra("SSPushHandled", true);
                }catch(Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}
    }
}
