/*
 * Reports a failed coupon registration to native code with an empty item id, through one shared
 * instance.
 */
package kr.co.sysavan;

final class CouponFailedRunnable implements Runnable {
    public static final CouponFailedRunnable INSTANCE = new CouponFailedRunnable();

    private CouponFailedRunnable() {
    }

    @Override
    public final void run() {
        SSGameCoupon.onSSGameCouponRegister(false, "");
    }
}
