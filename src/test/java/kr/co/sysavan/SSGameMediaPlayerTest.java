/*
 * Tests the movie player bridge: playMovie adds a SurfaceView to the given layout parent, and
 * playback begins once the surface exists. Play states reach the game through
 * onSSGameMediaPlayerPlayState, 1 while playing and 4 on completion, and releasing removes the
 * view and drops the movie player.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stubs.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class SSGameMediaPlayerTest {
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        NativeCalls.clear();
        // Robolectric's player stands in for the device's: every source plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        SSGameMediaPlayer.setActivity(activity);
        SSGameMediaPlayer.setLayoutParent(parent);
        // Runnable::run runs each queued message at once on the posting thread.
        SSGameMediaPlayer.setQueueMessage(Runnable::run);
    }

    /** Starts the player on a fresh surface, as the device does once the view is laid out. */
    private MediaPlayer play(String url, boolean fromAssets) throws Exception {
        SSGameMediaPlayer.initPlayer(false);
        SSGameMediaPlayer.playMovie(url, fromAssets);
        // Waits for the bridge to add its surface view to the parent.
        Idle.until(() -> parent.getChildCount() == 1);
        SurfaceView surface = (SurfaceView) parent.getChildAt(0);
        // The test tells each holder callback that the surface exists, since the player is started
        // from that event.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Lets work posted to the main looper in the next 100 ms run before the player is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return SSGameMediaPlayer.INSTANCE.getMoviePlayer().getMediaPlayer();
    }

    @Test
    public void anAssetMoviePlaysAndStops() throws Exception {
        MediaPlayer mp = play("movie.mp4", true);
        assertEquals(List.of(1), Idle.nativeCall("onSSGameMediaPlayerPlayState", 1).args);
        shadowOf(mp).invokeCompletionListener();
        assertEquals(List.of(4), Idle.nativeCall("onSSGameMediaPlayerPlayState", 2).args);

        SSGameMediaPlayer.releasePlayer();
        Idle.until(() -> parent.getChildCount() == 0);
        assertNull(SSGameMediaPlayer.INSTANCE.getMoviePlayer());
    }

    @Test
    public void aFileMovieReportsPlayingWhileItBuffers() throws Exception {
        File movie = new File(activity.getFilesDir(), "movie.mp4");
        movie.createNewFile();
        MediaPlayer mp = play(movie.getAbsolutePath(), false);
        // The listener the bridge set is read from MediaPlayer's private field and called by hand
        // with 50 percent.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(mp, 50);
        // For a file source a buffering update reports state 1, playing.
        assertEquals(List.of(1), Idle.nativeCall("onSSGameMediaPlayerPlayState", 1).args);
        shadowOf(mp).invokeCompletionListener();
        assertEquals(List.of(4), Idle.nativeCall("onSSGameMediaPlayerPlayState", 2).args);
    }
}
