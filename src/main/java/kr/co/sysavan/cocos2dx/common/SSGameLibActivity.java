/*
 * Base activity for the cocos2d-x games. Construction creates the permission delegate. onCreate
 * applies the immersive and keep-screen-on settings, then wires the movie, camera, host-client,
 * membership and permission helpers to this activity. Messages from HostClientProxy are handled in
 * onMessageFromClient, and getEnvJson supplies store and device values as JSON.
 */
package kr.co.sysavan.cocos2dx.common;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultRegistry;
import androidx.lifecycle.LifecycleOwnerKt;

import java.lang.ref.WeakReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kr.co.sysavan.SSGamePermission;
import kr.co.sysavan.SSGameProperty;
import kr.co.sysavan.SSGamePush;
import kr.co.sysavan.sscore.PublishStore;
import kr.co.sysavan.sscore.StoreInfo;
import kr.co.sysavan.sspermission.SSPermissionActivityResultDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;


public abstract class SSGameLibActivity extends Cocos2dxActivity implements HostClientProxy.OnMessageFromClientListener {
    private final boolean immersiveMode;

    public final SSPermissionActivityResultDelegate permissionDelegate;
    private ProgressBar progressBar;
    private final long timeMillisToKeepScreenOn;

    /**
     * On success cmsid, marketid and publishstore are always present. camera_enable is added as
     * the string "false" only when the device lacks any camera, and is absent otherwise. A null
     * storeAppId throws UninitializedPropertyAccessException, and any throwable, including a
     * checked JSONException, escapes unchanged through rethrow.
     */
    @Override
    public JSONObject getEnvJson() {
        try {
            JSONObject envJson = new JSONObject();
            envJson.put("cmsid", StoreInfo.getCmsId());
            String storeAppId = StoreInfo.storeAppId;
            if (storeAppId != null) {
                envJson.put("marketid", storeAppId);
                envJson.put("publishstore", PublishStore.getInfo().storeName);
                if (!getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
                    envJson.put("camera_enable", "false");
                }
                return envJson;
            }
            Intrinsics.throwUninitializedPropertyAccessException("storeAppId");
            throw null;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Mask 3 marks both arguments as omitted, which gives immersive mode on and 300000 ms of
     * screen-on time.
     */
    public SSGameLibActivity() {
        this(false, 0L, 3, null);
    }

    /**
     * The permission delegate is created, and its onCreate called, during construction, before the
     * activity's own onCreate.
     */
    public SSGameLibActivity(boolean immersiveMode, long timeMillisToKeepScreenOn) {
        this.immersiveMode = immersiveMode;
        this.timeMillisToKeepScreenOn = timeMillisToKeepScreenOn;
        ActivityResultRegistry activityResultRegistry = getActivityResultRegistry();
        SSPermissionActivityResultDelegate delegate = new SSPermissionActivityResultDelegate(activityResultRegistry);
        delegate.onCreate(this);
        this.permissionDelegate = delegate;
    }

    public SSGameLibActivity(boolean immersiveMode, long timeMillisToKeepScreenOn, int defaultsMask, DefaultConstructorMarker constructorMarker) {
        // Each set bit replaces one argument: bit 0 forces immersiveMode to true and bit 1 sets
        // the time to 300000 ms. For example, mask 2 with false keeps immersive mode off and sets
        // the time to 300000 ms.
        this((defaultsMask & 1) != 0 ? true : immersiveMode, (defaultsMask & 2) != 0 ? 300000L : timeMillisToKeepScreenOn);
    }

    private final void initLibs() {
        HostClientProxy.INSTANCE.setListener(this);
        MoviePlayerProxy.setPlaceHolder(this.mSurfaceViewPlaceHolder);
        CameraProxy.setPlaceHolder(this.mSurfaceViewPlaceHolder);
        SSGameProperty.setEncryptMode(true);
        SSGamePush.setBadgeCnt(0);
        // Registers the membership launchers on this activity each time it is created.
        MembershipProxy.INSTANCE.registerMembershipProxyLaunchers(this);
        SSGamePermission.INSTANCE.setPermissionDelegate(new WeakReference<>(this.permissionDelegate));
    }

    public boolean getImmersiveMode() {
        return this.immersiveMode;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getImmersiveMode()) {
            useImmersiveMode();
        }
        // A time of zero or less leaves the screen-on setting alone.
        if (this.timeMillisToKeepScreenOn > 0) {
            useKeepScreenOn(this.timeMillisToKeepScreenOn);
        }
        // initLibs runs last, after super.onCreate and the screen settings. It hands
        // mSurfaceViewPlaceHolder to the movie and camera proxies.
        initLibs();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * Keys other than the three checked here are ignored.
     */
    @Override
    public void onMessageFromClient(String key, String value) {
        if (Intrinsics.areEqual("toast", key)) {
            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
        } else if (Intrinsics.areEqual("check_permission", key)) {
            // The permission check runs on the lifecycle scope, so it is cancelled if the activity
            // is destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CheckPermissionTask(this, null));
        } else if (Intrinsics.areEqual("movie_mode", key)) {
            // Only the exact string "true" calls the no-argument form. Any other value, null
            // included, sets 300000 ms.
            if (Intrinsics.areEqual(value, "true")) {
                useKeepScreenOn();
            } else {
                useKeepScreenOn(300000L);
            }
        }
    }

    // Rethrows any throwable without declaring it, so checked exceptions pass through unchanged.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
