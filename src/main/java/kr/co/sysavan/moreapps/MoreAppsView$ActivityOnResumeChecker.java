package kr.co.sysavan.moreapps;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import views.MoreAppsView;

import wendu.dsbridge.clone.CallInfo;
import wendu.dsbridge.clone.DWebView;
import wendu.dsbridge.clone.EvaluateJavascriptTask;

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
                    CallInfo call = new CallInfo(++dWebView.callID, args);
                    ArrayList pendingCalls = dWebView.callInfoList;
                    if (pendingCalls != null) {
                        pendingCalls.add(call);
                    } else {
                        String script = String.format("window._handleMessageFromNative(%s)", call.toString());
                        dWebView.runOnMainThread(new EvaluateJavascriptTask(dWebView, script));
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
