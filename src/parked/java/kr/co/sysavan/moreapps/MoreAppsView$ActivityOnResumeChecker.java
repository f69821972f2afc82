package kr.co.sysavan.moreapps;

import androidx.lifecycle.f_2;
import androidx.lifecycle.w_2;

import java.util.ArrayList;

import org.json.JSONObject;

import util.Preconditions;

import views.MoreAppsView;

import wendu.dsbridge.clone.DWebView;
import wendu.dsbridge.clone.c_2;
import wendu.dsbridge.clone.g_2;

public final class MoreAppsView$ActivityOnResumeChecker implements f_2 {
    public final MoreAppsView moreAppsView;

    @Override
    public final void c(w_2 lifecycleOwner) {
    }

    @Override
    public final void f(w_2 lifecycleOwner) {
    }

    @Override
    public final void a(w_2 owner) {
        MoreAppsView moreAppsView = this.moreAppsView;
        JSONObject jSONObject = moreAppsView.pendingInstall;
        if (jSONObject != null) {
            // Notify the web page once the pending app shows up as installed.
            if (moreAppsView.appChecker.checkAppInstalled(jSONObject)) {
                MoreAppsView moreAppsView2 = this.moreAppsView;
                DWebView dWebView = (DWebView) moreAppsView2.webContainer.view;
                Object[] objArr = new Object[1];
                JSONObject jSONObject2 = moreAppsView2.pendingInstall;
                Preconditions.checkNotNull(jSONObject2);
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
    public final void g(w_2 owner) {
    }

    @Override
    public final void e(w_2 lifecycleOwner) {
    }

    @Override
    public final void b(w_2 lifecycleOwner) {
    }

    public MoreAppsView$ActivityOnResumeChecker(MoreAppsView moreAppsView) {
        this.moreAppsView = moreAppsView;
    }
}
