/*
 * Shows the coupon dialog for parameters that already carry a time zone offset, using the activity
 * stored in SSGameCoupon at run time. It is skipped silently when that activity is null.
 */
package kr.co.sysavan;

import android.app.Activity;

import kr.co.sysavan.sscoupon.CouponManager;
import kr.co.sysavan.sscoupon.CouponParams;

final class OpenCouponPageWithTimeZoneTask implements Runnable {
    final CouponParams params;

    OpenCouponPageWithTimeZoneTask(CouponParams couponParams) {
        this.params = couponParams;
    }

    @Override
    public final void run() {
        Activity activity = SSGameCoupon.activity;
        if (activity != null) {
            CouponManager.showCouponDialog(activity, this.params);
        }
    }
}
