/*
 * Asks for one runtime permission at a time through an Activity's result registry. onCreate
 * registers the launcher, and request stores the callback that the next answer goes to.
 */
package kr.co.sysavan.sspermission;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwner;

/**
 * 게임 Activity 의 ActivityResultRegistry 로 런타임 퍼미션을 요청한다. 한 번에 한 요청의 응답을 기다린다.
 */
public final class PermissionRequester {
    private final ActivityResultRegistry registry;
    private ActivityResultLauncher<String> launcher;
    private ActivityResultCallback<Boolean> pending;

    public PermissionRequester(ActivityResultRegistry registry) {
        this.registry = registry;
    }

    public final void onCreate(LifecycleOwner owner) {
        // onCreate must run before request, because request uses this launcher.
        launcher = registry.register("kr.co.sysavan.sspermission.RequestPermission", owner,
                new ActivityResultContracts.RequestPermission(), granted -> {
                    ActivityResultCallback<Boolean> callback = pending;
                    // The field is cleared before the call, so the callback may start a new
                    // request.
                    pending = null;
                    if (callback != null) {
                        callback.onActivityResult(granted);
                    }
                });
    }

    public final void request(String permission, ActivityResultCallback<Boolean> callback) {
        // A second request made before the answer replaces the first callback, which then never
        // runs.
        pending = callback;
        launcher.launch(permission);
    }
}
