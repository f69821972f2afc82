package kr.co.sysavan.sscore;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.lifecycle.LifecycleOwner;

import checks.Preconditions;

import concurrency.CoroutineLauncher;

import connectivity.ConnectivityHolder;

import network.NetworkConnectedChecker;

final class SSNetworkState$ProcessLifecycleObserver implements androidx.lifecycle.f_2 {
    public static final SSNetworkState$ProcessLifecycleObserver INSTANCE = new SSNetworkState$ProcessLifecycleObserver();

    @Override
    public final void a(LifecycleOwner owner) {
    }

    @Override
    public final void b(LifecycleOwner owner) {
    }

    @Override
    public final void e(LifecycleOwner owner) {
    }

    private SSNetworkState$ProcessLifecycleObserver() {
    }

    @Override
    public final void c(LifecycleOwner owner) {
        CoroutineLauncher.launch(com.bumptech.glide.e_2.o(owner), null, new NetworkStateRefresh(owner, null), 3);
    }

    @Override
    public final void f(LifecycleOwner owner) {
        // network callback where available, otherwise the connectivity broadcast
        if (NetworkStateMonitor.useNetworkCallback) {
            NetworkStateMonitor.networkConnectedChecker = new NetworkConnectedChecker();
            ConnectivityHolder holder = NetworkStateMonitor.holder;
            ConnectivityManager manager = NetworkStateMonitor.connectivityManager();
            NetworkConnectedChecker checker = NetworkStateMonitor.networkConnectedChecker;
            if (checker == null) {
                Preconditions.throwUninitialized("networkConnectedChecker");
                throw null;
            }
            manager.registerDefaultNetworkCallback(checker);
        } else {
            GameContext.get().registerReceiver(NetworkStateMonitor.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    @Override
    public final void g(LifecycleOwner owner) {
        if (NetworkStateMonitor.useNetworkCallback) {
            ConnectivityHolder holder = NetworkStateMonitor.holder;
            ConnectivityManager manager = NetworkStateMonitor.connectivityManager();
            NetworkConnectedChecker checker = NetworkStateMonitor.networkConnectedChecker;
            if (checker == null) {
                Preconditions.throwUninitialized("networkConnectedChecker");
                throw null;
            }
            manager.unregisterNetworkCallback(checker);
        } else {
            GameContext.get().unregisterReceiver(NetworkStateMonitor.connectivityReceiver);
        }
    }
}
