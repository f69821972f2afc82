// Stand-in for the game's native side of SSGameIServiceAPI: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.SSGameIServiceAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Thirteen static result callbacks, each recording its success flag and then any further values,
 * under SSGameIServiceAPI.class and its own method name; none returns a value or passes anything
 * on, so the recorded list is all a run shows of what the game's side received.
 */
@Implements(SSGameIServiceAPI.class)
public class ShadowSSGameIServiceAPI {
    @Implementation
    protected static void onCounter(boolean success, String value, int count) {
        NativeCalls.record(SSGameIServiceAPI.class, "onCounter", success, value, count);
    }

    @Implementation
    protected static void onEventApply(boolean success, int eventId, int intValue) {
        NativeCalls.record(SSGameIServiceAPI.class, "onEventApply", success, eventId, intValue);
    }

    @Implementation
    protected static void onEventList(boolean success, String value) {
        NativeCalls.record(SSGameIServiceAPI.class, "onEventList", success, value);
    }

    @Implementation
    protected static void onPlayerClearMetaByKey(boolean success, String value) {
        NativeCalls.record(SSGameIServiceAPI.class, "onPlayerClearMetaByKey", success, value);
    }

    @Implementation
    protected static void onPlayerGetMetaByFacebookId(boolean success, String value, String value2) {
        NativeCalls.record(SSGameIServiceAPI.class, "onPlayerGetMetaByFacebookId", success, value, value2);
    }

    @Implementation
    protected static void onPlayerGetMetaByKakaoId(boolean success, String value, String value2) {
        NativeCalls.record(SSGameIServiceAPI.class, "onPlayerGetMetaByKakaoId", success, value, value2);
    }

    @Implementation
    protected static void onPlayerGetMetaByKey(boolean success, String value) {
        NativeCalls.record(SSGameIServiceAPI.class, "onPlayerGetMetaByKey", success, value);
    }

    @Implementation
    protected static void onPlayerRegisterToFacebook(boolean success, boolean registered) {
        NativeCalls.record(SSGameIServiceAPI.class, "onPlayerRegisterToFacebook", success, registered);
    }

    @Implementation
    protected static void onPlayerRegisterToKakao(boolean success, boolean registered) {
        NativeCalls.record(SSGameIServiceAPI.class, "onPlayerRegisterToKakao", success, registered);
    }

    @Implementation
    protected static void onPlayerRegisterToRealm(boolean success, boolean registered) {
        NativeCalls.record(SSGameIServiceAPI.class, "onPlayerRegisterToRealm", success, registered);
    }

    @Implementation
    protected static void onPlayerSetMetaByKey(boolean success) {
        NativeCalls.record(SSGameIServiceAPI.class, "onPlayerSetMetaByKey", success);
    }

    @Implementation
    protected static void onPlayerSetMetaExtensionByKey(boolean success, String value, String value2) {
        NativeCalls.record(SSGameIServiceAPI.class, "onPlayerSetMetaExtensionByKey", success, value, value2);
    }

    @Implementation
    protected static void onSendPaymentToKakao(boolean success) {
        NativeCalls.record(SSGameIServiceAPI.class, "onSendPaymentToKakao", success);
    }
}
