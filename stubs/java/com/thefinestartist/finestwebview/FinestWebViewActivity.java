// Stand-in for FinestWebView's activity (see FinestWebView.java): a WebView that loads the builder's url (or data)
// and keeps http(s) links in itself; other schemes (an app's redirect) go to the app that handles them.
// The stock toolbar and its menu (find, refresh, share, copy link) are not reproduced.
package com.thefinestartist.finestwebview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.thefinestartist.finestwebview.helpers.BroadCastManager;

public class FinestWebViewActivity extends AppCompatActivity {
    protected FinestWebView.Builder builder;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = (FinestWebView.Builder) getIntent().getSerializableExtra("FinestWebView");
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    finish();
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                BroadCastManager.onPageFinished(builder.key, url);
            }
        });
        setContentView(webView);
        if (builder.data != null) {
            webView.loadData(builder.data, "text/html", "UTF-8");
        } else {
            webView.loadUrl(builder.url);
        }
    }
}
