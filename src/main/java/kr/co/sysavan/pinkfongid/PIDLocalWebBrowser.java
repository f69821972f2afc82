/*
 * Opens the launch intent's data URI in a FinestWebView screen with find, refresh, share and
 * copy-link hidden, then finishes at once. The builder is set up field by field and passed whole
 * as the FinestWebView extra to the nested PIDLocalWebBrowserImpl. That nested activity is a
 * FinestWebViewActivity subclass and is the one actually started.
 */
package kr.co.sysavan.pinkfongid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.FinestWebViewActivity;
import com.thefinestartist.finestwebview.helpers.BroadCastManager;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PIDLocalWebBrowser extends AppCompatActivity {

    public static final class PIDLocalWebBrowserImpl extends FinestWebViewActivity {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        FinestWebView.Builder builder = new FinestWebView.Builder(this);
        builder.showFind = Boolean.FALSE;
        builder.showRefresh = Boolean.FALSE;
        builder.showShare = Boolean.FALSE;
        builder.showCopyLink = Boolean.FALSE;
        builder.activityClass = PIDLocalWebBrowserImpl.class;
        // String.valueOf turns a missing data URI into the four-character text null rather than
        // throwing.
        builder.url = String.valueOf(data);
        builder.data = null;
        // The builder's identity hash becomes its key, and BroadCastManager is registered under
        // this same key.
        builder.key = System.identityHashCode(builder);
        List listeners = builder.listeners;
        boolean hasListeners = !listeners.isEmpty();
        Context context = builder.context;
        // A BroadCastManager is created only when the builder has listeners; otherwise no
        // broadcast wiring is set up.
        if (hasListeners) {
            Integer key = builder.key;
            Intrinsics.checkNotNull(key);
            new BroadCastManager(context, key.intValue(), listeners);
        }
        Intent intent = new Intent(context, builder.activityClass);
        intent.putExtra("FinestWebView", builder);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The builder's enter and exit animations replace the default transition, since the
        // context here is this activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(builder.enterAnimation, builder.exitAnimation);
        }
        // Finishing right after the launch takes this activity off the back stack, leaving only
        // the web view screen.
        finish();
    }
}
