// Stand-in for the game's native side of KidsLockProxy: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.cocos2dx.common.KidsLockProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KidsLockProxy.class)
public class ShadowKidsLockProxy {
    @Implementation
    protected void nativeSendKidsLockResult(boolean success, int id) {
        NativeCalls.record(KidsLockProxy.class, "nativeSendKidsLockResult", success, id);
    }
}
