/*
 * Loads the coupon page with the app's query attached and catches its sscoupon links instead of
 * navigating to them. A result saves a successful coupon through CouponManager and then offers it
 * to the CouponListener held in params. Close and back-dismiss requests go to the CloseListener.
 * setup must run before any page loads, because the URL handler reads both fields.
 */
package kr.co.sysavan.sscoupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 쿠폰 페이지(url?buildQuery)를 보여주는 WebView.
 * 페이지는 sscoupon:// 주소로 알린다:
 * result?success=true|false&coupon_code=&item_id=&deeplink=&reason=&next= (등록 결과, next 는 이어서 보여줄 페이지),
 * close (닫기 요청), backdismiss?enabled=true|false (뒤로 가기로 닫을지).
 */
public final class SSCouponWebView extends WebView {

    public interface CloseListener {
        void onCloseRequested();

        /**
         * goBack is true only when the page sends enabled=true exactly.
         */
        void onBackDismissChanged(boolean goBack);
    }

    private CouponParams params;
    private CloseListener closeListener;

    public SSCouponWebView(Context context) {
        super(context);
    }

    public SSCouponWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setup(CouponParams params, CloseListener closeListener) {
        this.params = params;
        this.closeListener = closeListener;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A missing value reads as off, since equalsIgnoreCase(null) is false; any letter case of
        // true turns the option on.
        if ("true".equalsIgnoreCase(params.get("overview"))) {
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
        }
        if ("true".equalsIgnoreCase(params.get("overwriteuseragent"))) {
            getSettings().setUserAgentString("sscoupon (Android " + Build.VERSION.RELEASE + "; " + getContext().getPackageName() + ")");
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleCouponUrl(Uri.parse(url));
            }
        });
        String url = params.get("url");
        loadUrl(url + (url.contains("?") ? "&" : "?") + params.buildQuery(getContext()));
    }

    private boolean handleCouponUrl(Uri uri) {
        // Any other scheme is left for the WebView to load. Every sscoupon URL, even one with an
        // unknown command, returns true and so never navigates.
        if (!"sscoupon".equals(uri.getScheme())) {
            return false;
        }
        String command = uri.getHost();
        if ("result".equals(command)) {
            CouponListener listener = params.resultListener;
            String couponCode = param(uri, "coupon_code");
            boolean handled;
            if ("true".equals(uri.getQueryParameter("success"))) {
                // The coupon is saved before any listener is asked, so it is stored even when none
                // is set.
                CouponManager.Coupon coupon = new CouponManager.Coupon(couponCode, param(uri, "item_id"), System.currentTimeMillis());
                CouponManager.saveCoupon(coupon);
                handled = listener != null && listener.onRegisterResultSuccess(this, coupon, param(uri, "deeplink"));
            } else {
                handled = listener != null && listener.onRegisterResultFailed(this, couponCode, param(uri, "reason"));
            }
            String next = uri.getQueryParameter("next");
            // The next page loads only when no listener took the result; a listener returning true
            // keeps the current page.
            if (!handled && next != null) {
                loadUrl(next);
            }
        } else if ("close".equals(command)) {
            closeListener.onCloseRequested();
        } else if ("backdismiss".equals(command)) {
            closeListener.onBackDismissChanged("true".equals(uri.getQueryParameter("enabled")));
        }
        return true;
    }

    /**
     * Missing values become empty strings, so listeners never get null for these fields.
     */
    private static String param(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        return value == null ? "" : value;
    }
}
