/*
 * Singleton lifecycle observer that keeps network-state tracking in step with its owner. On create
 * it launches a NetworkStateRefresh in the owner's lifecycle scope. On start it registers either a
 * default network callback or a connectivity broadcast receiver, and on stop it removes that same
 * registration. The registered objects live in NetworkStateMonitor's static fields, so every
 * onStart must be paired with an onStop.
 */
package kr.co.sysavan.sscore;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import network.NetworkConnectedChecker;

final class NetworkStateObserver implements DefaultLifecycleObserver {
    public static final NetworkStateObserver INSTANCE = new NetworkStateObserver();

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    private NetworkStateObserver() {
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
        // The owner's lifecycleScope cancels this coroutine when the owner is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NetworkStateRefresh(owner, null));
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        // network callback where available, otherwise the connectivity broadcast
        if (NetworkStateMonitor.useNetworkCallback) {
            // A new checker is made on each start; onStop unregisters the instance stored here,
            // which is the one the latest onStart registered.
            NetworkStateMonitor.networkConnectedChecker = new NetworkConnectedChecker();
            ConnectivityManager manager = NetworkStateMonitor.connectivityManager();
            NetworkConnectedChecker checker = NetworkStateMonitor.networkConnectedChecker;
            if (checker == null) {
                Intrinsics.throwUninitializedPropertyAccessException("networkConnectedChecker");
                throw null;
            }
            manager.registerDefaultNetworkCallback(checker);
        } else {
            GameContext.get().registerReceiver(NetworkStateMonitor.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        // useNetworkCallback must still have its onStart value, otherwise onStop tries to remove a
        // registration of the other kind.
        if (NetworkStateMonitor.useNetworkCallback) {
            ConnectivityManager manager = NetworkStateMonitor.connectivityManager();
            NetworkConnectedChecker checker = NetworkStateMonitor.networkConnectedChecker;
            // Reached when onStop runs in callback mode before any onStart has stored a checker.
            if (checker == null) {
                Intrinsics.throwUninitializedPropertyAccessException("networkConnectedChecker");
                throw null;
            }
            manager.unregisterNetworkCallback(checker);
        } else {
            GameContext.get().unregisterReceiver(NetworkStateMonitor.connectivityReceiver);
        }
    }
}
