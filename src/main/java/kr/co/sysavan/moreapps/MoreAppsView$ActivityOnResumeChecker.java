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
        JSONObject jSONObject = moreAppsView.pendingInstall;
        if (jSONObject != null) {
            // Notify the web page once the pending app shows up as installed.
            if (moreAppsView.appChecker.checkAppInstalled(jSONObject)) {
                MoreAppsView moreAppsView2 = this.moreAppsView;
                DWebView dWebView = (DWebView) moreAppsView2.webContainer.view;
                Object[] objArr = new Object[1];
                JSONObject jSONObject2 = moreAppsView2.pendingInstall;
                Intrinsics.checkNotNull(jSONObject2);
                objArr[0] = jSONObject2;
                synchronized (dWebView) {
                    g_2 call = new g_2(++dWebView.C, objArr);
                    ArrayList arrayList = dWebView.F;
                    if (arrayList != null) {
                        arrayList.add(call);
                    } else {
                        String strFormat = String.format("window._handleMessageFromNative(%s)", call.toString());
                        dWebView.i(new c_2(0, dWebView, strFormat));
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
