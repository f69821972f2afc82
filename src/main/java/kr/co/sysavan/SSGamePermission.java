/*
 * Works out which Android permission a numeric type code stands for, decides whether it already
 * counts as granted, and then either reports the result at once or asks the user. When the
 * permission is granted or the caller only wants a check, a PermissionResultTask carrying the
 * caller's result code is placed on SharedGLQueue. Otherwise a PermissionRequestCoroutine is
 * launched in the current Cocos2dx activity's lifecycle scope. Both paths get the same result code
 * and shared boolean flag. A weakly held activity-result delegate can be stored and read back
 * through the singleton.
 */
package kr.co.sysavan;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;

import java.lang.ref.WeakReference;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import kr.co.sysavan.sscore.GameContext;
import kr.co.sysavan.ssgamelib.SharedGLQueue;
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate;
import kr.co.sysavan.sspermission.SSPermissionManager;

import requests.PermissionRequestCoroutine;
import requests.PermissionResultTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class SSGamePermission {
    /**
     * Single shared instance, built in the static initializer; the constructor is private so no
     * other instance can exist.
     */
    public static final SSGamePermission INSTANCE;
    /**
     * Held weakly so this class never keeps the delegate alive; it starts empty, so get() returns
     * null until a setter call supplies one.
     */
    private static WeakReference<SSPermissionActivityResultDelegate> permissionDelegate;

    /**
     * Implemented in native code; takes the result code that was given to requestPermission
     * together with the grant and rationale flags.
     */
    public final native void nativeRequestPermissionResult(int resultCode, boolean granted, boolean showRationale);

    private SSGamePermission() {
    }

    static {
        INSTANCE = new SSGamePermission();
        permissionDelegate = new WeakReference<>(null);
    }

    public final WeakReference<SSPermissionActivityResultDelegate> getPermissionDelegate() {
        return permissionDelegate;
    }

    public final void setPermissionDelegate(WeakReference<SSPermissionActivityResultDelegate> permissionDelegate) {
        SSGamePermission.permissionDelegate = permissionDelegate;
    }

    /**
     * Returns null when no Cocos2dx activity is current, and requestPermission then launches
     * nothing.
     */
    private final CoroutineScope getMainScope() {
        Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
        return activity != null ? LifecycleOwnerKt.getLifecycleScope(activity) : null;
    }

    /**
     * Below API 23 (M) there are no runtime permission prompts, so false is returned without
     * asking the activity.
     */
    public static final boolean shouldShowRequestPermissionRationale(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return false;
    }

    /**
     * Type 1 maps to camera, 2 and 3 to external storage write, and 0 uses customPermission; any
     * other value throws. With checkOnly set, the current state is reported and the user is never
     * prompted.
     */
    public static final void requestPermission(int resultCode, int permissionType, String customPermission, boolean checkOnly) {
        String permission;
        if (permissionType == 1) {
            permission = "android.permission.CAMERA";
        } else if (permissionType == 2 || permissionType == 3) {
            permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        } else if (permissionType != 0) {
            throw new IllegalStateException("Unknown RequestPermissionType");
        } else {
            permission = customPermission;
        }
        // A mutable holder, so the enqueued task or the launched coroutine shares one flag and can
        // see later changes to it.
        Ref.BooleanRef state = new Ref.BooleanRef();
        state.element = SSPermissionManager.isGranted(permission);
        // On API 29+, a storage permission the app does not declare is treated as granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && permissionType == 3 && !state.element) {
            Object requestedPermissions;
            try {
                requestedPermissions = GameContext.getAppContext().getPackageManager().getPackageInfo(GameContext.getAppContext().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (requestedPermissions == null) {
                    requestedPermissions = new String[0];
                }
            } catch (Throwable e) {
                requestedPermissions = ResultKt.createFailure(e);
            }
            String[] emptyPermissions = new String[0];
            // Example: type 3 on API 29 in an app whose manifest does not list the storage
            // permission makes state true, so no prompt is shown.
            if (!ArraysKt.contains((String[]) (requestedPermissions instanceof Result.Failure ? emptyPermissions : requestedPermissions), permission)) {
                state.element = true;
            }
        }
        boolean skipRequest = state.element || checkOnly;
        if (skipRequest) {
            SharedGLQueue.INSTANCE.enqueue(new PermissionResultTask(resultCode, state));
            return;
        }
        // When no activity exists, neither a request nor a result task happens, so the native side
        // gets no reply for this result code.
        CoroutineScope coroutineScope = INSTANCE.getMainScope();
        if (coroutineScope != null) {
            BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PermissionRequestCoroutine(permission, state, resultCode, null));
        }
    }
}
