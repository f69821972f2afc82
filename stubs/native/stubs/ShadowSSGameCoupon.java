// Stand-in for the game's native side of SSGameCoupon: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.SSGameCoupon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSGameCoupon.class)
public class ShadowSSGameCoupon {
    @Implementation
    protected static void onSSGameCouponRegister(boolean success, String itemId) {
        NativeCalls.record(SSGameCoupon.class, "onSSGameCouponRegister", success, itemId);
    }
}
