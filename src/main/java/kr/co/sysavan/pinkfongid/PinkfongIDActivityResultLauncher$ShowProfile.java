package kr.co.sysavan.pinkfongid;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import pid.ProfileResultCallback;

public final class PinkfongIDActivityResultLauncher$ShowProfile extends PinkfongIDActivityResultLauncher implements DefaultLifecycleObserver {
    public final ActivityResultRegistry registry;

    public final Function0<Unit> action;
    public ActivityResultLauncher<Intent> launcher;

    @Override
    public final void onStart(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ProfileResultCallback resultCallback = new ProfileResultCallback(this);
        this.launcher = this.registry.register("PIDProfile", owner, contract, resultCallback);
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

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }

    public PinkfongIDActivityResultLauncher$ShowProfile(ActivityResultRegistry registry) {
        super(0);
        Function0<Unit> module = () -> Unit.INSTANCE;
        this.registry = registry;
        this.action = module;
    }
}
