/*
 * Suspends a coroutine until the user leaves the screen and comes back. Once registered on a
 * Lifecycle, it records a pause, and on the first resume after that it resumes the held
 * continuation with Unit and unregisters itself.
 */
package kr.co.sysavan.sspermission;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;

public final class ComeBackObserver implements DefaultLifecycleObserver {
    public final Lifecycle lifecycle;
    /**
     * Set by onPause and never cleared. It gates onResume, so a resume that arrives before any
     * pause, such as the one delivered right after registration, leaves the continuation
     * suspended.
     */
    public boolean paused = false;
    public final CancellableContinuation continuation;

    public ComeBackObserver(CancellableContinuation<? super Unit> continuation, Lifecycle lifecycle) {
        this.continuation = continuation;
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
            this.continuation.resumeWith(Unit.INSTANCE);
            // Removing the observer right after resuming keeps a later pause and resume pair from
            // resuming the same continuation a second time.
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
