/*
 * Hosts a bridged web view whose page lists apps and can close itself or send the user to a store
 * page for one of them. The constructor adds the web view, exposes PageApi to the page's script
 * and observes the activity's lifecycle. When the page asks to install, the app's JSON is kept in
 * pendingInstall before the store opens. On the next resume, ActivityOnResumeChecker looks that
 * package up with the package manager. If the app is now installed, it pushes the app JSON back to
 * the page as a native call. It clears pendingInstall either way.
 */
package kr.co.sysavan.moreapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.sscore.GameContext;
import wendu.dsbridge.clone.CallInfo;
import wendu.dsbridge.clone.DWebView;
import wendu.dsbridge.clone.EvaluateJavascriptTask;

/**
 * The more-apps page (a DSBridge page listing the studio's apps). The page calls "close" and "install" ({"package",
 * "url"}: the store page to open). The app waiting to be installed is checked when the activity comes back.
 * The page's address is the manifest meta-data {@link #URL_KEY}.
 */
public final class MoreAppsView extends FrameLayout {
    /**
     * The string under this meta-data key is the page address; without it the view loads nothing
     * and logs a warning.
     */
    public static final String URL_KEY = "kr.co.sysavan.moreapps.URL";

    /**
     * Written on the UI thread by install, then read and cleared on the next resume, so only the
     * latest request is checked.
     */
    public JSONObject pendingInstall;
    public final AppChecker appChecker;
    public final WebContainer webContainer;
    private Function0<Unit> closeHandler;

    public MoreAppsView(Context context) {
        super(context);
        appChecker = new AppChecker(context);
        DWebView webView = new DWebView(context);
        webContainer = new WebContainer(webView);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.addJavascriptObject(new PageApi(), null);
        ((LifecycleOwner) context).getLifecycle().addObserver(new ActivityOnResumeChecker(this));
        // metaData falls back to Bundle.EMPTY, so a missing key gives null here rather than an
        // exception.
        String url = GameContext.metaData(context).getString(URL_KEY);
        if (url != null) {
            webView.loadUrl(url);
        } else {
            android.util.Log.w("MoreAppsView", "no " + URL_KEY);
        }
    }

    public void setOnCloseMoreAppsHandler(Function0<Unit> handler) {
        closeHandler = handler;
    }

    public static final class WebContainer {
        public final View view;

        WebContainer(View view) {
            this.view = view;
        }
    }

    public static final class AppChecker {
        private final Context context;

        AppChecker(Context context) {
            this.context = context;
        }

        /**
         * Asks for package info with no flags; a NameNotFoundException from the lookup is the
         * not-installed answer.
         */
        public boolean checkAppInstalled(JSONObject app) {
            try {
                context.getPackageManager().getPackageInfo(app.optString("package"), 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /** What the page calls (on the web view's bridge thread). */
    public final class PageApi {
        @JavascriptInterface
        public void close(Object ignored) {
            // Bridge calls arrive off the UI thread, so the handler is posted to the view's
            // thread; with no handler set, the close does nothing.
            post(() -> {
                if (closeHandler != null) {
                    closeHandler.invoke();
                }
            });
        }

        @JavascriptInterface
        public void install(Object app) {
            JSONObject json = (JSONObject) app;
            String url = json.optString("url", "market://details?id=" + json.optString("package"));
            post(() -> {
                // Stored before startActivity so the resume after the store returns finds it;
                // reset to null if no app can open the URL.
                pendingInstall = json;
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    pendingInstall = null;
                }
            });
        }
    }

    public static final class ActivityOnResumeChecker implements DefaultLifecycleObserver {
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
                    // The constructor gave WebContainer the DWebView, so this cast holds.
                    DWebView dWebView = (DWebView) moreAppsView2.webContainer.view;
                    Object[] args = new Object[1];
                    JSONObject installedApp = moreAppsView2.pendingInstall;
                    Intrinsics.checkNotNull(installedApp);
                    args[0] = installedApp;
                    // Locked on the web view so the id increment and the queue check happen
                    // together; while callInfoList is non-null the call waits in it, otherwise the
                    // script runs on the main thread.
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
                // Cleared whether or not the app was found, so returning without installing stops
                // further checks.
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

        public ActivityOnResumeChecker(MoreAppsView moreAppsView) {
            this.moreAppsView = moreAppsView;
        }
    }
}
