// Stand-in for the game's native side of anicommon.ShareHelper: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.anicommon.ShareHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ShareHelper.class)
public class ShadowShareHelper {
    @Implementation
    protected void nativeOnShareImageResult(int shareTarget) {
        NativeCalls.record(ShareHelper.class, "nativeOnShareImageResult", shareTarget);
    }
}
