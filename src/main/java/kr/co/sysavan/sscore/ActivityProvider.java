/*
 * Tracks the activity most recently created or resumed, held weakly, for getCurrentActivity. It
 * clears the reference when that activity is destroyed.
 */
package kr.co.sysavan.sscore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 지금 앞에 있는 Activity 를 추적한다. SSCore 의 초기화에서 등록된다.
 */
public final class ActivityProvider implements Application.ActivityLifecycleCallbacks {
    static final ActivityProvider INSTANCE = new ActivityProvider();
    /**
     * Weakly held so the tracked activity can still be collected; get then returns null.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A newly created activity becomes current before it resumes.
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one. An older activity destroyed
        // after a newer one resumed leaves the newer one in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    private ActivityProvider() {
    }
}
