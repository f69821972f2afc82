// Stand-in for the game's native side of SSGamePermission: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.SSGamePermission;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSGamePermission.class)
public class ShadowSSGamePermission {
    @Implementation
    protected void nativeRequestPermissionResult(int resultCode, boolean granted, boolean showRationale) {
        NativeCalls.record(SSGamePermission.class, "nativeRequestPermissionResult", resultCode, granted, showRationale);
    }
}
