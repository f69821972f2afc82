/*
 * Launches Android share intents for a saved image and tells native code when each attempt ends.
 * Callers register the current Activity with setActivity and, to receive results, a
 * CommonGLQueueMessage with setQueueMessage; both are static and shared by every method. A share
 * target index selects an entry in pkgNames: checkShareTarget asks the package manager whether an
 * app accepts an image send for it, and shareImage builds a matching ACTION_SEND intent, starts
 * it, then queues a ShareResultNotifier carrying the index.
 */
package kr.co.sysavan.anicommon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

public final class ShareHelper {

    /**
     * Each value is also the position of its package name in pkgNames, so the constants and the
     * array must stay in the same order.
     */
    public static final int SHARE_TARGET_FACEBOOK = 0;
    public static final int SHARE_TARGET_TWITTER = 1;
    public static final int SHARE_TARGET_INSTAGRAM = 2;
    public static final int SHARE_TARGET_KAKAOSTORY = 3;
    public static final int SHARE_TARGET_GOOGLEPLUS = 4;
    public static final int SHARE_TARGET_WEIBO = 5;
    public static final int SHARE_TARGET_SELECT = 6;

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    public static void onResume(Activity act) {
    }

    private ShareHelper() {}
    public static final ShareHelper INSTANCE = new ShareHelper();

    private static CommonGLQueueMessage queueMessage;

    /**
     * The last entry, for SHARE_TARGET_SELECT, is empty, so no package is forced for that target.
     * An index outside 0 to 6 throws ArrayIndexOutOfBoundsException in both checkShareTarget and
     * shareImage.
     */
    private static final String[] pkgNames = new String[] {
            "com.facebook.katana",
            "com.twitter.android",
            "com.instagram.android",
            "com.kakao.story",
            "com.google.android.apps.plus",
            "com.sina.weibo",
            ""
    };

    private static Handler gHandler = new Handler(Looper.getMainLooper());

    /**
     * Held weakly so this static field does not keep a destroyed Activity alive.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public final Handler getGHandler() {
        return gHandler;
    }

    public final void setGHandler(Handler handler) {
        Intrinsics.checkParameterIsNotNull(handler, "<set-?>");
        ShareHelper.gHandler = handler;
    }

    public final WeakReference<Activity> getActivity() {
        return activity;
    }

    public final void setActivity(WeakReference<Activity> weakReference) {
        Intrinsics.checkParameterIsNotNull(weakReference, "<set-?>");
        ShareHelper.activity = weakReference;
    }

    public static final void setActivity(Activity act) {
        ShareHelper.activity = new WeakReference<>(act);
    }

    public final native void nativeOnShareImageResult(int shareTarget);

    public final static void setQueueMessage(CommonGLQueueMessage msg) {
        ShareHelper.queueMessage = msg;
    }

    /**
     * Example: index 1 limits the image/png query to that one package, so the result is true only
     * when that app is installed and accepts the send. Index 6 sets no package and is true if any
     * app accepts it. Returns false when no Activity is registered.
     */
    public final static boolean checkShareTarget(int instType) {
        String pkgName = pkgNames[instType];

        Activity act = activity.get();
        if (act != null) {
            Intent shareImageQueryIntent = new Intent(Intent.ACTION_SEND);
            if (!pkgName.isEmpty()) {
                shareImageQueryIntent.setPackage(pkgName);
            }
            shareImageQueryIntent.setType("image/png");

            Collection list = act.getPackageManager()
                    .queryIntentActivities(shareImageQueryIntent, 0);
            Intrinsics.checkExpressionValueIsNotNull(list, "act.packageManager.query\u2026ctivities(queryIntent, 0)");
            return (!list.isEmpty());
        } else {
            return false;
        }
    }

    /**
     * Does nothing, and queues no result, when no Activity is registered. The notifier is queued
     * even when startActivity threw, so native code learns only that the attempt ended, not
     * whether anything was shared.
     */
    public final static void shareImage(final int shareTarget, String path, String shareText) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        String pkgName = pkgNames[shareTarget];

        Activity act = activity.get();
        if (act != null) {
            Log.i("###### ", "shareImage = " + path + " " + new File(path).exists());
            Log.i("###### ", "shareTarget = " + shareTarget + " packagename = " + pkgName);

            Uri convertUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File imageFile = new File(path);
                Uri photoUri = FileProvider.getUriForFile(act, act.getPackageName() + ".provider", imageFile);
                Intrinsics.checkExpressionValueIsNotNull(photoUri, "FileProvider.getUriForFi\u2026 \".provider\", File(path))");
                convertUri = photoUri;
            } else {
                convertUri = Uri.fromFile(new File(path));
                Intrinsics.checkExpressionValueIsNotNull(convertUri, "Uri.fromFile(File(path))");
            }

            try {
                Intent shareImageIntent;
                // Only this target sends text/plain, with the image attached as a stream.
                if (shareTarget == SHARE_TARGET_GOOGLEPLUS) {
                    ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(act);
                    shareBuilder.setType("text/plain");
                    shareBuilder.setText(shareText);
                    shareBuilder.setStream(convertUri);
                    Intrinsics.checkExpressionValueIsNotNull(shareBuilder, "ShareCompat.IntentBuilde\u2026   .setStream(convertUri)");
                    shareImageIntent = shareBuilder.getIntent().setPackage(pkgName);
                    Intrinsics.checkExpressionValueIsNotNull(shareImageIntent, "ShareCompat.IntentBuilde\u2026     .setPackage(pkgName)");
                } else if (shareTarget == SHARE_TARGET_SELECT) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.putExtra(Intent.EXTRA_STREAM, convertUri);
                    intent.setType("image/png");
                    shareImageIntent = Intent.createChooser(intent, "Share image using");
                } else {
                    shareImageIntent = new Intent(Intent.ACTION_SEND);
                    shareImageIntent.setPackage(pkgName);
                    shareImageIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareImageIntent.putExtra(Intent.EXTRA_STREAM, convertUri);
                    shareImageIntent.setType("image/png");
                    // setFlags replaces all flags, so it must come before addFlags or the read
                    // grant would be lost. The grant lets the receiving app open the content URI.
                    shareImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                act.startActivity(shareImageIntent);

            } catch (Exception e) {
                // Launch failures, such as ActivityNotFoundException when the target app is
                // missing, are only logged.
                Log.e("ShareHelper", "", e);
            }

            if (queueMessage != null) {
                queueMessage.run(new ShareResultNotifier(shareTarget));
            }
        }
    }
}
