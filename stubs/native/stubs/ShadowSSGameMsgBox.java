// Stand-in for the game's native side of SSGameMsgBox: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.SSGameMsgBox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records seqId and btnIndex for both boxes, plus the input box's string.
 */
@Implements(SSGameMsgBox.class)
public class ShadowSSGameMsgBox {
    @Implementation
    protected static void onSSGameMsgBoxResult(int seqId, int btnIndex) {
        NativeCalls.record(SSGameMsgBox.class, "onSSGameMsgBoxResult", seqId, btnIndex);
    }

    @Implementation
    protected static void onSSGameMsgInputBoxResult(int seqId, int btnIndex, String inputString) {
        NativeCalls.record(SSGameMsgBox.class, "onSSGameMsgInputBoxResult", seqId, btnIndex, inputString);
    }
}
