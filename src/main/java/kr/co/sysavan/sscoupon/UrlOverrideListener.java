/*
 * Single callback for a web view URL request; it returns a boolean.
 */
package kr.co.sysavan.sscoupon;

public interface UrlOverrideListener {
    boolean onUrlRequest(SSCouponWebView webView, String url, String couponCode, String partner, String session);
}
