/*
 * Holds the activity-result launchers for the login and profile screens, which register themselves
 * through an ActivityResultRegistry from a lifecycle observer. Each subclass must be added as an
 * observer of the owner's lifecycle. Its onCreate registers a StartActivityForResult contract
 * under a fixed key and stores the resulting launcher. Login passes results to a ScreenCallback
 * built with itself, and ShowProfile to a ProfileResultCallback. Both subclasses pass 0 as their
 * kind.
 */
package kr.co.sysavan.pinkfongid;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import callbacks.ScreenCallback;

import pid.AuthManager;
import pid.ProfileResultCallback;

/**
 * The Pinkfong ID launchers (Login, ShowProfile) registered on the game's activity, each with its kind.
 */
public abstract class PinkfongIDActivityResultLauncher {
    /**
     * Set by each subclass constructor; both subclasses in this class pass 0.
     */
    public final int kind;

    public PinkfongIDActivityResultLauncher(int kind) {
        this.kind = kind;
    }

    public static final class Login extends PinkfongIDActivityResultLauncher implements DefaultLifecycleObserver {
        public final ActivityResultRegistry registry;
        public final ActivityResultCallback<ActivityResult> callback;
        /**
         * Null until onCreate has run, so it cannot be used before the owner is created.
         */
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
            ScreenCallback resultCallback = new ScreenCallback(6, this);
            // Registering in onCreate matters: registering with a lifecycle owner that has already
            // reached STARTED throws IllegalStateException. The key "PIDLogin" identifies this
            // launcher in the registry.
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
        public Login(ActivityResultRegistry registry) {
            this(registry, AuthManager::loginFinished);
        }

        public Login(ActivityResultRegistry registry, ActivityResultCallback<ActivityResult> callback) {
            super(0);
            this.registry = registry;
            this.callback = callback;
        }
    }

    public static final class ShowProfile extends PinkfongIDActivityResultLauncher implements DefaultLifecycleObserver {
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
            // Uses its own key, "PIDProfile", distinct from the login key, because the registry
            // tells launchers apart by this string.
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

        public ShowProfile(ActivityResultRegistry registry) {
            super(0);
            this.registry = registry;
            // The action here does nothing when invoked.
            this.action = () -> Unit.INSTANCE;
        }
    }
}
