/*
 * Shows the coupon web view inside a translucent full-screen dialog. The web view reports back
 * through a CloseListener: a close request dismisses the dialog, and a back-dismiss flag decides
 * what the back key does. Both the close request and an enabled back key dismiss through
 * dismissOnMainThread. Every dismissal is passed on to the config's resultListener through
 * onDismiss.
 */
package kr.co.sysavan.sscoupon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

public final class CouponDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Handler() with no arguments binds to the Looper of the thread that loads this class, and
     * every instance shares it.
     */
    private static final Handler mainHandler = new Handler();

    public SSCouponWebView webView;
    /**
     * True by default. The web view can clear it through onBackDismissChanged, and then the back
     * key is swallowed without closing the dialog.
     */
    private boolean dismissOnBack = true;
    private CouponParams config;

    public CouponDialog(Context context, CouponParams config) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.setOnDismissListener(this);
        this.config = config;
    }

    /**
     * Posting rather than calling dismiss directly lets callbacks from other threads, such as the
     * web view's, close the dialog on the handler's thread.
     */
    public void dismissOnMainThread() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.COUPON_LAYOUT);

        View couponWebView = findViewById(R.id.coupon_webview);
        // webView stays null until onCreate runs, which happens when the dialog is first shown.
        webView = (SSCouponWebView) couponWebView;

        webView.setup(config, new SSCouponWebView.CloseListener() {
            @Override
            public void onCloseRequested() {
                dismissOnMainThread();
            }

            @Override
            public void onBackDismissChanged(boolean goBack) {
                setDismissOnBack(goBack);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // config must be non-null here, but the listener is optional and a null one is skipped.
        CouponListener listener = config.resultListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
                if (dismissOnBack) {
				    dismissOnMainThread();
                }
				// Back is consumed even when dismissal is disabled, so it never reaches the
				// default Dialog handling.
				return true;
		}

        return super.onKeyDown(keyCode, event);
    }
}
