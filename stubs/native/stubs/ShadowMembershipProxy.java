// Stand-in for the game's native side of MembershipProxy: records each callback in NativeCalls.
package stubs;

import java.util.ArrayList;

import kr.co.sysavan.cocos2dx.common.MembershipProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Copies skus before recording, so the record keeps the list as it was passed.
 */
@Implements(MembershipProxy.class)
public class ShadowMembershipProxy {
    @Implementation
    protected void nativeSendMembershipResult(int type, String token, boolean ok) {
        NativeCalls.record(MembershipProxy.class, "nativeSendMembershipResult", type, token, ok);
    }

    @Implementation
    protected void nativeSendOwnedItems(int type, ArrayList<String> skus, boolean ok) {
        NativeCalls.record(MembershipProxy.class, "nativeSendOwnedItems", type, new ArrayList<>(skus), ok);
    }
}
