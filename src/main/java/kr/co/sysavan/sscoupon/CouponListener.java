/*
 * Callbacks for a coupon screen closing and for coupon registration failing or succeeding.
 */
package kr.co.sysavan.sscoupon;

public interface CouponListener {
    void onClose();
    boolean onRegisterResultFailed(SSCouponWebView webView, String couponCode, String reason);
    boolean onRegisterResultSuccess(SSCouponWebView webView, CouponManager.Coupon coupon, String deepLinkJson);
}
