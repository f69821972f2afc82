// Stand-in for FinestWebView's BroadCastManager (see FinestWebView.java): holds a builder's listeners under its
// key; FinestWebViewActivity tells them of each page it finishes.
package com.thefinestartist.finestwebview.helpers;

import android.content.Context;

import com.thefinestartist.finestwebview.FinestWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BroadCastManager {
    private static final Map<Integer, List<FinestWebView.Listener>> byKey = new HashMap<>();

    public BroadCastManager(Context context, int key, List<FinestWebView.Listener> listeners) {
        byKey.put(key, listeners);
    }

    public static void onPageFinished(Integer key, String url) {
        List<FinestWebView.Listener> listeners = key != null ? byKey.get(key) : null;
        if (listeners != null) {
            for (FinestWebView.Listener listener : listeners) {
                listener.onPageFinished(url);
            }
        }
    }
}
