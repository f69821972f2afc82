/*
 * Singleton lifecycle observer that sends automatic web-log events on each start and measures
 * foreground time ("tts") in shared preferences. On start it sends a ubid event once, and a
 * start_app event whenever the limiter reports 600 elapsed. For time tracking, it cancels pending
 * send work, restarts the tick clock and drops a stale stored sum. On stop, recordTtsTime adds the
 * elapsed span to the stored sum and enqueues a network-constrained AutoLogTTSWorker, which calls
 * flushTtsLog to send the sum in seconds and clear it. onStart must set lastTickMillis before
 * onStop measures from it.
 */
package kr.co.sysavan.ssweblog;

import android.content.SharedPreferences;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.sscore.CoreEvents;
import kr.co.sysavan.sscore.GameContext;
import kr.co.sysavan.sscore.IntervalLimiter;
import kr.co.sysavan.sscore.Logger;
import kr.co.sysavan.sscore.UserProperties;

import coroutine.CoroutineLauncher;

import push.SharedCallbacks;

import weblog.SSWebLog;

import workutils.CancelWorkTask;

public final class AutoLogManager implements DefaultLifecycleObserver {

    public static final AutoLogManager INSTANCE = new AutoLogManager();

    /**
     * Start of the span being measured. onStart sets it, and each recordTtsTime moves it to the
     * current time, so consecutive calls never count the same interval twice.
     */
    public static long lastTickMillis;
    /**
     * Ten minutes in seconds (600), compared with the gap since tts_last_time was last stored.
     */
    public static final long resetThresholdSeconds = TimeUnit.MINUTES.toSeconds(10L);

    private AutoLogManager() {
    }

    static {
        // Runs once when the class loads, adding the auto-log setup callback to the core event
        // listeners.
        CoreEvents coreEvents = CoreEvents.INSTANCE;
        SharedCallbacks callback = SharedCallbacks.AUTO_LOG_SETUP;
        CoreEvents.listeners.add(callback);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onPause(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onResume(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStart(LifecycleOwner owner) {
        SSWebLog webLog = SSWebLog.INSTANCE;
        // The persisted sent_ubid flag limits the ubid event to one send while the flag stays in
        // preferences.
        if (SSWebLog.autoLogUbid && !SSWebLog.prefs().getBoolean("sent_ubid", false)) {
            SSWebLog.sendEvent(webLog, "ubid", MapsKt.emptyMap());
            SharedPreferences prefs = SSWebLog.prefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sent_ubid", true);
            editor.apply();
        }
        if (SSWebLog.autoLogStartApp) {
            UserProperties userProperties = UserProperties.INSTANCE;
            // paid is true only when the stored paid_user property equals "paid"; a missing value
            // defaults to "free", giving pu=n.
            boolean paid = Intrinsics.areEqual("paid", UserProperties.get("paid_user", "free"));
            IntervalLimiter limiter = SSWebLog.startAppLimiter;
            if (limiter.isElapsed(600.0F)) {
                Pair[] params = new Pair[1];
                String paidFlag = paid ? "y" : "n";
                params[0] = new Pair("pu", paidFlag);
                webLog.logEvent("start_app", params);
                // The limiter is marked only after a send, so a blocked check does not restart the
                // interval.
                limiter.markNow();
            }
        }
        if (SSWebLog.autoLogTts) {
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(GameContext.appContext());
            // Uses the same ssweblog.sendtts name that recordTtsTime tags its work with, so work
            // queued at the last stop does not run while the app is in the foreground again.
            CancelWorkTask cancelTask = new CancelWorkTask(workManager, "ssweblog.sendtts", true);
            workManager.mWorkTaskExecutor.executeOnBackgroundThread(cancelTask);
            lastTickMillis = System.currentTimeMillis();
            long lastTime = SSWebLog.prefs().getLong("tts_last_time", 0L);
            // a stale sum from a long-past session is discarded
            if (System.currentTimeMillis() - lastTime > TimeUnit.SECONDS.toMillis(resetThresholdSeconds)) {
                resetTtsPrefs();
            }
        }
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStop(LifecycleOwner owner) {
        recordTtsTime(false);
    }

    public static void flushTtsLog() {
        SSWebLog webLog = SSWebLog.INSTANCE;
        long sum = SSWebLog.prefs().getLong("tts_sum", 0L);
        if (sum > 0L) {
            // Milliseconds to whole seconds, truncating; for example, 90500 ms gives 90 s.
            long seconds = sum / 1000;
            TimeUnit unit = TimeUnit.HOURS;
            long limit = unit.toSeconds(24L);
            Logger logger = SSWebLog.logger;
            // a day or more is treated as implausible and not sent
            if (seconds < limit) {
                Logger.debug(logger, "logTTS: " + seconds + "s");
                String category = SSWebLog.category();
                Long stime = seconds;
                SSWebLog.sendLog("tts", category, false, CoroutineLauncher.mapOf(new Pair("stime", stime)), false);
            } else if (seconds >= unit.toSeconds(24L)) {
                logger.warn("ignored logTTS. time is too large. " + seconds + "s", null);
            }
        }
        // Runs whether or not anything was sent, so a zero or rejected sum is discarded too.
        resetTtsPrefs();
    }

    public static void resetTtsPrefs() {
        SSWebLog webLog = SSWebLog.INSTANCE;
        SharedPreferences prefs = SSWebLog.prefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("tts_last_time", 0L);
        editor.putLong("tts_sum", 0L);
        editor.apply();
    }

    public static void recordTtsTime(boolean flush) {
        SSWebLog webLog = SSWebLog.INSTANCE;
        if (!SSWebLog.autoLogTts) {
            return;
        }
        long now = System.currentTimeMillis();
        long sum = SSWebLog.prefs().getLong("tts_sum", 0L);
        // Example: stored sum 5000 and last tick 3000 ms ago give sum2 = 8000.
        long sum2 = (now - lastTickMillis) + sum;
        lastTickMillis = now;
        // Totals of at most one second are neither stored nor scheduled. lastTickMillis has
        // already moved on, so that short span is lost; for example, sum 0 plus 800 ms elapsed
        // writes nothing.
        if (sum2 <= 1000) {
            return;
        }
        SharedPreferences prefs = SSWebLog.prefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("tts_last_time", now);
        editor.putLong("tts_sum", sum2);
        editor.apply();
        // With flush set, the sum is sent and cleared right away instead of through WorkManager.
        if (flush) {
            flushTtsLog();
            return;
        }
        SharedCallbacks instance = SharedCallbacks.TTS_WORK_SETUP;
        Constraints.Builder networkType = new Constraints.Builder();

        // The work runs only while a network connection is available.
        networkType.mRequiredNetworkType = NetworkType.CONNECTED;
        Constraints tConstraints = new Constraints(networkType);
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AutoLogTTSWorker.class);
        builder.mWorkSpec.constraints = tConstraints;
        String tag = "ssweblog.sendtts";
        builder.mTags.add(tag);
        // The shared setup callback gets the builder before build(), ahead of enqueueing.
        instance.invoke(builder);
        WorkManagerImpl.getInstance(GameContext.appContext()).enqueue(Collections.singletonList(builder.build()));
        SSWebLog.logger.info("reserved TTS Work", null);
    }
}
