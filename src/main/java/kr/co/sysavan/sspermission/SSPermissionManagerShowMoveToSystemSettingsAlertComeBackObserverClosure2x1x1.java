package kr.co.sysavan.sspermission;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

public final class SSPermissionManagerShowMoveToSystemSettingsAlertComeBackObserverClosure2x1x1 implements DefaultLifecycleObserver {
    public final Lifecycle lifecycle;
    public boolean paused = false;
    public final CancellableContinuation continuation;

    public SSPermissionManagerShowMoveToSystemSettingsAlertComeBackObserverClosure2x1x1(CancellableContinuation<? super Unit> cancellableContinuationImpl, Lifecycle lifecycle) {
        this.continuation = cancellableContinuationImpl;
        this.lifecycle = lifecycle;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onCreate(LifecycleOwner lifecycleOwner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onPause(LifecycleOwner lifecycleOwner) {
        this.paused = true;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onResume(LifecycleOwner lifecycleOwner) {
        // only resume once the user has left the screen and come back
        if (this.paused) {
            Unit unit = Unit.INSTANCE;
            this.continuation.resumeWith(unit);
            this.lifecycle.removeObserver(this);
        }
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStart(LifecycleOwner lifecycleOwner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStop(LifecycleOwner lifecycleOwner) {
    }
}
