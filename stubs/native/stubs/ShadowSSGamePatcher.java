// Stand-in for the game's native side of SSGamePatcher: records each callback in NativeCalls.
// onCheckToBeUpdatedFile answers from its input: every file of the list is to be fetched.
package stubs;

import kr.co.sysavan.SSGamePatcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSGamePatcher.class)
public class ShadowSSGamePatcher {
    @Implementation
    protected static void onFirstTimeAppInstall() {
        NativeCalls.record(SSGamePatcher.class, "onFirstTimeAppInstall");
    }

    @Implementation
    protected static String onCheckToBeUpdatedFile(String jsonData) {
        NativeCalls.record(SSGamePatcher.class, "onCheckToBeUpdatedFile", jsonData);
        return jsonData;
    }

    @Implementation
    protected static void onNotiDownloadStatus(int current, int total) {
        NativeCalls.record(SSGamePatcher.class, "onNotiDownloadStatus", current, total);
    }

    @Implementation
    protected static void onPatchComplete() {
        NativeCalls.record(SSGamePatcher.class, "onPatchComplete");
    }

    @Implementation
    protected static void onEventPopupClosed(boolean appExitIntended) {
        NativeCalls.record(SSGamePatcher.class, "onEventPopupClosed", appExitIntended);
    }
}
