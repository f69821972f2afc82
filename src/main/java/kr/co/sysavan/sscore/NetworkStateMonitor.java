/*
 * Keeps a process-wide connected flag and refreshes it from the ConnectivityManager's active
 * network whenever refresh runs, which includes every broadcast connectivityReceiver gets. The
 * flag is volatile, so other threads see the latest refresh; it is false until the first one.
 * GameContext must be initialized first, because the manager is fetched from its application.
 */
package kr.co.sysavan.sscore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import network.NetworkConnectedChecker;

/**
 * 네트워크 연결 상태. 앱이 앞에 있는 동안 NetworkStateObserver 가 갱신한다.
 */
public final class NetworkStateMonitor {
    /**
     * True from API 24 (N) up.
     */
    public static final boolean useNetworkCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static NetworkConnectedChecker networkConnectedChecker;
    public static volatile boolean connected;

    public static final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public static ConnectivityManager connectivityManager() {
        return (ConnectivityManager) GameContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void refresh() {
        NetworkInfo info = connectivityManager().getActiveNetworkInfo();
        connected = info != null && info.isConnected();
    }

    private NetworkStateMonitor() {
    }
}
