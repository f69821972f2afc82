/*
 * Fixed integer layout resource IDs that the screens pass to setContentView.
 */
package kr.co.sysavan.sscoupon;

public final class LayoutIds {
    public static final int COUPON_LAYOUT = 2131427384;
    public static final int TEST_LAYOUT = 2131427386;
    public static final int OTHER_LAYOUT = 2131427387;
}
