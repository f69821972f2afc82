/*
 * As a connectivity callback, it sets NetworkStateMonitor.connected to true when a network becomes
 * available and to false when one is lost.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;

import kr.co.sysavan.sscore.NetworkStateMonitor;

/** 기본 네트워크의 연결과 끊김을 NetworkStateMonitor 에 알린다. */
public final class NetworkConnectedChecker extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        NetworkStateMonitor.connected = true;
    }

    @Override
    public void onLost(Network network) {
        NetworkStateMonitor.connected = false;
    }
}
