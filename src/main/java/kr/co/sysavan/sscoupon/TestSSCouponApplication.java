/*
 * At application start, enables CouponManager and then initialises it with this context, an app ID
 * and a name.
 */
package kr.co.sysavan.sscoupon;

import android.app.Application;

public final class TestSSCouponApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CouponManager.INSTANCE.setEnabled(true);
        CouponManager.init(this, "YOUR_APP_ID", "example_app");
    }
}
