// Stand-in for FinestWebView (com.thefinestartist:finestwebview, a fork with public builder fields, which no
// registry serves): only the members PIDLocalWebBrowser uses. The builder travels in the intent extra
// "FinestWebView" to FinestWebViewActivity, which shows the page in a WebView.
package com.thefinestartist.finestwebview;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class FinestWebView {
    public interface Listener extends Serializable {
        void onPageFinished(String url);
    }

    public static final class Builder implements Serializable {
        public final transient Context context;
        public Boolean showFind;
        public Boolean showRefresh;
        public Boolean showShare;
        public Boolean showCopyLink;
        public Class<? extends FinestWebViewActivity> activityClass = FinestWebViewActivity.class;
        public String url;
        public String data;
        public Integer key;
        public final transient List<Listener> listeners = new ArrayList<>();
        public int enterAnimation;
        public int exitAnimation;

        public Builder(Context context) {
            this.context = context;
        }
    }

    private FinestWebView() {
    }
}
