/*
 * Carries a registered coupon's item id and reports it to native code as a successful registration
 * when run.
 */
package kr.co.sysavan;

final class CouponSuccessRunnable implements Runnable {
    final String itemId;

    CouponSuccessRunnable(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        SSGameCoupon.onSSGameCouponRegister(true, this.itemId);
    }
}
