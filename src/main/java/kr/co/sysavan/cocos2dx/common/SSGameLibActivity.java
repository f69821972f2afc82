package kr.co.sysavan.cocos2dx.common;

import android.os.Bundle;
import android.view.ViewGroup;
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

    @Override
    public JSONObject getEnvJson() {
        try {
            JSONObject envJson = new JSONObject();
            envJson.put("cmsid", StoreInfo.getCmsId());
            String str = StoreInfo.storeAppId;
            if (str != null) {
                envJson.put("marketid", str);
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

    public SSGameLibActivity() {
        this(false, 0L, 3, null);
    }

    public SSGameLibActivity(boolean immersiveMode, long timeMillisToKeepScreenOn) {
        this.immersiveMode = immersiveMode;
        this.timeMillisToKeepScreenOn = timeMillisToKeepScreenOn;
        ActivityResultRegistry activityResultRegistry = getActivityResultRegistry();
        SSPermissionActivityResultDelegate sSPermissionActivityResultDelegate = new SSPermissionActivityResultDelegate(activityResultRegistry);
        sSPermissionActivityResultDelegate.onCreate(this);
        this.permissionDelegate = sSPermissionActivityResultDelegate;
    }

    public SSGameLibActivity(boolean z, long j, int i, DefaultConstructorMarker constructorMarker) {
        this((i & 1) != 0 ? true : z, (i & 2) != 0 ? 300000L : j);
    }

    private final void initLibs() {
        HostClientProxy.INSTANCE.setListener(this);
        MoviePlayerProxy.setPlaceHolder(this.mSurfaceViewPlaceHolder);
        ViewGroup mSurfaceViewPlaceHolder = this.mSurfaceViewPlaceHolder;
        CameraProxy.setPlaceHolder(mSurfaceViewPlaceHolder);
        SSGameProperty.setEncryptMode(true);
        SSGamePush.setBadgeCnt(0);
        MembershipProxy.INSTANCE.registerMembershipProxyLaunchers(this);
        SSGamePermission.INSTANCE.setPermissionDelegate$ssgamelib_release(new WeakReference<>(this.permissionDelegate));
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
        long j = this.timeMillisToKeepScreenOn;
        if (j > 0) {
            useKeepScreenOn(j);
        }
        initLibs();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    @Override
    public void onMessageFromClient(String key, String str) {
        if (Intrinsics.areEqual("toast", key)) {
            Toast.makeText(this, str, 0).show();
        } else if (Intrinsics.areEqual("check_permission", key)) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CheckPermissionTask(this, null));
        } else if (Intrinsics.areEqual("movie_mode", key)) {
            if (Intrinsics.areEqual(str, "true")) {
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
