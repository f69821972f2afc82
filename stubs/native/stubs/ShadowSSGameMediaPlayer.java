// Stand-in for the game's native side of SSGameMediaPlayer: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.SSGameMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSGameMediaPlayer.class)
public class ShadowSSGameMediaPlayer {
    @Implementation
    protected void onSSGameMediaPlayerPlayState(int state) {
        NativeCalls.record(SSGameMediaPlayer.class, "onSSGameMediaPlayerPlayState", state);
    }
}
