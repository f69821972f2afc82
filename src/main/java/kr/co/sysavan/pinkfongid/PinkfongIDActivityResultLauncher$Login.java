package kr.co.sysavan.pinkfongid;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

import pid.AuthManager;

public final class PinkfongIDActivityResultLauncher$Login extends PinkfongIDActivityResultLauncher implements DefaultLifecycleObserver {
    public final ActivityResultRegistry registry;
    public final ActivityResultCallback<ActivityResult> callback;
    public ActivityResultLauncher<Intent> launcher;

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        callbacks.ScreenCallback resultCallback = new callbacks.ScreenCallback(6, this);
        this.launcher = this.registry.register("PIDLogin", owner, contract, resultCallback);
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }

    /** The sign-in result goes to the flow that AuthManager.awaitLogin waits on. */
    public PinkfongIDActivityResultLauncher$Login(ActivityResultRegistry registry) {
        this(registry, AuthManager::loginFinished);
    }

    public PinkfongIDActivityResultLauncher$Login(ActivityResultRegistry registry, ActivityResultCallback<ActivityResult> callback) {
        super(0);
        this.registry = registry;
        this.callback = callback;
    }
}
