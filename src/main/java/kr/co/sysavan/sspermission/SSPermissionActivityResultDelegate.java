/*
 * Lifecycle observer that owns a PermissionRequester built from an ActivityResultRegistry and
 * forwards only the create event to it; every other callback is empty.
 */
package kr.co.sysavan.sspermission;

import androidx.activity.result.ActivityResultRegistry;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class SSPermissionActivityResultDelegate implements DefaultLifecycleObserver {
    public final PermissionRequester launcher;

    public SSPermissionActivityResultDelegate(ActivityResultRegistry registry) {
        launcher = new PermissionRequester(registry);
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        // The requester receives the owner only through this call. androidx replays onCreate to
        // observers added after creation, so late registration still reaches it.
        launcher.onCreate(owner);
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {

    }

    @Override
    public final void onStart(LifecycleOwner owner) {

    }

    @Override
    public final void onStop(LifecycleOwner owner) {

    }

    @Override
    public final void onResume(LifecycleOwner owner) {

    }

    @Override
    public final void onPause(LifecycleOwner owner) {

    }
}
