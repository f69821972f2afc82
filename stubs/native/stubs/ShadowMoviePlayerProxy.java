// Stand-in for the game's native side of cocos2dx.common.MoviePlayerProxy: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.cocos2dx.common.MoviePlayerProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Five callbacks, each recorded with its arguments in order under MoviePlayerProxy.class: prepare,
 * playing info, screenshot bytes, completion and error.
 */
@Implements(MoviePlayerProxy.class)
public class ShadowMoviePlayerProxy {
    @Implementation
    protected void nativeNotifyOnPrepareComplete(boolean ready, int width, int height) {
        NativeCalls.record(MoviePlayerProxy.class, "nativeNotifyOnPrepareComplete", ready, width, height);
    }

    @Implementation
    protected void nativeNotifyOnPlayingInfo(boolean playing, int position, int duration) {
        NativeCalls.record(MoviePlayerProxy.class, "nativeNotifyOnPlayingInfo", playing, position, duration);
    }

    @Implementation
    protected void nativeNotifyOnScreenShotReceived(byte[] data) {
        NativeCalls.record(MoviePlayerProxy.class, "nativeNotifyOnScreenShotReceived", (Object) data);
    }

    @Implementation
    protected void nativeNotifyOnMoviePlayerComplete() {
        NativeCalls.record(MoviePlayerProxy.class, "nativeNotifyOnMoviePlayerComplete");
    }

    @Implementation
    protected void nativeNotifyOnMoviePlayerError() {
        NativeCalls.record(MoviePlayerProxy.class, "nativeNotifyOnMoviePlayerError");
    }
}
