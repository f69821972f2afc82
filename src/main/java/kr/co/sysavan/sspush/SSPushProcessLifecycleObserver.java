/*
 * On each start event of the lifecycle it observes, tracks a FOREGROUND push event and asks the
 * SSPush client to sync; every other lifecycle callback does nothing.
 */
package kr.co.sysavan.sspush;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import push.SSPush;
import push.SSPushEvent;

import tracking.EventTracker;

public final class SSPushProcessLifecycleObserver implements DefaultLifecycleObserver {
    /**
     * One tracker per observer instance, reused for every start event.
     */
    public final EventTracker tracker = new EventTracker();

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onCreate(LifecycleOwner lifecycleOwner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onPause(LifecycleOwner lifecycleOwner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onResume(LifecycleOwner lifecycleOwner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStart(LifecycleOwner lifecycleOwner) {
        this.tracker.track(SSPushEvent.FOREGROUND);
        // Any exception from getting the client or from syncing is logged and swallowed, so a
        // failed sync never escapes the lifecycle callback and the foreground event is still
        // tracked.
        try {
            SSPush.requireClient().sync(true, false);
        } catch (Exception e) {
            SSPush.logger().error("", e);
        }
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStop(LifecycleOwner lifecycleOwner) {
    }
}
