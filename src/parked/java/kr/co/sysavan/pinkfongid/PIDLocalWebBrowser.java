package kr.co.sysavan.pinkfongid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.a_2;

import broadcast.ListenerBroadcaster;

import java.util.List;

import util.Preconditions;

import webview.WebViewActivity;
import webview.WebViewBuilder;

public final class PIDLocalWebBrowser extends a_2 {

    public static final class PIDLocalWebBrowserImpl extends WebViewActivity {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        WebViewBuilder builder = new WebViewBuilder(this);
        Boolean bool = Boolean.FALSE;
        builder.showFind = bool;
        builder.showRefresh = bool;
        builder.showShare = bool;
        builder.showCopyLink = bool;
        builder.activityClass = PIDLocalWebBrowserImpl.class;
        builder.url = String.valueOf(data);
        builder.data = null;
        builder.key = System.identityHashCode(builder);
        List list = builder.listeners;
        boolean hasListeners = !list.isEmpty();
        Context context = builder.context;
        if (hasListeners) {
            Integer num = builder.key;
            Preconditions.checkNotNull(num);
            new ListenerBroadcaster(context, num.intValue(), list);
        }
        Intent intent = new Intent(context, builder.activityClass);
        intent.putExtra("FinestWebView", builder);
        intent.addFlags(268435456);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(builder.enterAnimation, builder.exitAnimation);
        }
        finish();
    }
}
