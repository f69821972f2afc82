package kr.co.sysavan.moreapps;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import views.MoreAppsView;

import wendu.dsbridge.clone.DWebView;
import wendu.dsbridge.clone.c_2;
import wendu.dsbridge.clone.g_2;

public final class MoreAppsView$ActivityOnResumeChecker implements DefaultLifecycleObserver {
    public final MoreAppsView moreAppsView;

    @Override
    public final void onCreate(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public final void onStart(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        MoreAppsView moreAppsView = this.moreAppsView;
        JSONObject pendingInstall = moreAppsView.pendingInstall;
        if (pendingInstall != null) {
            // Notify the web page once the pending app shows up as installed.
            if (moreAppsView.appChecker.checkAppInstalled(pendingInstall)) {
                MoreAppsView moreAppsView2 = this.moreAppsView;
                DWebView dWebView = (DWebView) moreAppsView2.webContainer.view;
                Object[] args = new Object[1];
                JSONObject installedApp = moreAppsView2.pendingInstall;
                Intrinsics.checkNotNull(installedApp);
                args[0] = installedApp;
                synchronized (dWebView) {
                    g_2 call = new g_2(++dWebView.C, args);
                    ArrayList pendingCalls = dWebView.F;
                    if (pendingCalls != null) {
                        pendingCalls.add(call);
                    } else {
                        String script = String.format("window._handleMessageFromNative(%s)", call.toString());
                        dWebView.i(new c_2(0, dWebView, script));
                    }
                }
            }
            this.moreAppsView.pendingInstall = null;
        }
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
    }

    public MoreAppsView$ActivityOnResumeChecker(MoreAppsView moreAppsView) {
        this.moreAppsView = moreAppsView;
    }
}
