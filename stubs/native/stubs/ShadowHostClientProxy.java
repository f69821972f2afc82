// Stand-in for the game's native side of HostClientProxy: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.cocos2dx.common.HostClientProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HostClientProxy.class)
public class ShadowHostClientProxy {
    @Implementation
    protected void nativeSendMessageToClient(String key, String value) {
        NativeCalls.record(HostClientProxy.class, "nativeSendMessageToClient", key, value);
    }
}
