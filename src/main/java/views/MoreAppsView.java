package views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kr.co.sysavan.moreapps.MoreAppsView$ActivityOnResumeChecker;
import kr.co.sysavan.sscore.GameContext;
import wendu.dsbridge.clone.DWebView;

/**
 * The more-apps page (a DSBridge page listing the studio's apps). The page calls "close" and "install" ({"package",
 * "url"}: the store page to open). The app waiting to be installed is checked when the activity comes back.
 * The page's address is the manifest meta-data {@link #URL_KEY}.
 */
public final class MoreAppsView extends FrameLayout {
    public static final String URL_KEY = "kr.co.sysavan.moreapps.URL";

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
        ((LifecycleOwner) context).getLifecycle().addObserver(new MoreAppsView$ActivityOnResumeChecker(this));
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
                pendingInstall = json;
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    pendingInstall = null;
                }
            });
        }
    }
}
