/*
 * Exercises MoviePlayerProxy against a real Cocos2dxActivity. setUp registers a stub video
 * decoder, hands the proxy the activity's surface placeholder, and reads a 3 s 64x48 clip from
 * assets. Each test starts the player, which adds a MovieView to the placeholder and sets
 * exoPlayerHelper, then gives it a surface by hand, loads a source, and waits on native callbacks
 * recorded by NativeCalls. run advances the main looper in 10 ms steps so playback time moves.
 * call waits for the nth callback of a name and returns its arguments.
 */
package kr.co.sysavan.cocos2dx.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.sysavan.Idle;
import stubs.DeviceCodecs;
import stubs.LocalServer;
import stubs.NativeCalls;
import stubs.Npk;
import video.MovieView;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerProxyTest {
    private ActivityController<Cocos2dxActivity> controller;
    private Cocos2dxActivity activity;
    private ViewGroup placeHolder;
    private byte[] clip;

    @Before
    public void setUp() throws Exception {
        NativeCalls.clear();
        DeviceCodecs.addVideoDecoder();
        controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        activity = controller.get();
        // what SSGameLibActivity's start does for the proxy
        placeHolder = ReflectionHelpers.getField(activity, "mSurfaceViewPlaceHolder");
        // Without the placeholder the proxy has nowhere to add its MovieView, and start would time
        // out.
        MoviePlayerProxy.setPlaceHolder(placeHolder);
        try (InputStream in = activity.getAssets().open("clip.mp4")) {
            clip = in.readAllBytes(); // 64x48, 3 s
        }
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** Runs the app's clock in steps of 10 ms (the player's thread keeps it) until the condition holds. */
    private static void run(BooleanSupplier done) throws InterruptedException {
        // The limit is 3000 rounds, each 10 ms of app time plus a 2 ms real sleep. On timeout the
        // recorded native calls are listed to show how far the player got.
        for (int round = 0; !done.getAsBoolean(); round++) {
            if (round > 3000) {
                throw new AssertionError("timed out; native calls: " + NativeCalls.all());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The short real sleep gives the player's own thread time to act on the advanced
            // clock.
            Thread.sleep(2);
        }
    }

    private static List<Object> call(String method, int n) throws InterruptedException {
        run(() -> Idle.count(method) >= n);
        return Idle.nativeCall(method, n).args;
    }

    /** The game starts the player; the device makes the movie view's surface once it is laid out. */
    private MovieView start() throws InterruptedException {
        MoviePlayerProxy.startMoviePlayer();
        // The wait ends only when the view is the sole child and the helper is bound to that same
        // view, so an earlier player's view cannot satisfy it.
        run(() -> placeHolder.getChildCount() == 1 && placeHolder.getChildAt(0) instanceof MovieView
                && MoviePlayerProxy.exoPlayerHelper != null && MoviePlayerProxy.exoPlayerHelper.container == placeHolder.getChildAt(0));
        MovieView view = (MovieView) placeHolder.getChildAt(0);
        // The listener is called directly with the clip's 64x48 size to give the player its
        // surface.
        view.view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 48);
        return view;
    }

    @Test
    public void moviesPlayFromAnAssetAFileAndTheServer() throws Exception {
        File file = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(file.toPath(), clip);
        LocalServer.route("/movies/", request -> new LocalServer.Response(200, "video/mp4", clip));
        String[] sources = {"assets/clip.mp4", file.getAbsolutePath(), LocalServer.url() + "/movies/clip.mp4"};
        for (int i = 1; i <= sources.length; i++) {
            start();
            MoviePlayerProxy.loadMovie(sources[i - 1]);
            // Prepare reports success and the video size. Index i works because each round adds
            // exactly one prepare call.
            assertEquals(List.of(true, 64, 48), call("nativeNotifyOnPrepareComplete", i));
            // Asking for one more than the count already seen means a playing-info call left from
            // the previous source is never returned. Argument 2 is the duration, 3000 ms for the 3
            // s clip.
            List<Object> info = call("nativeNotifyOnPlayingInfo", Idle.count("nativeNotifyOnPlayingInfo") + 1);
            assertEquals(true, info.get(0));
            assertEquals(3000, info.get(2));
            call("nativeNotifyOnMoviePlayerComplete", i);
        }
        // Only the third source goes through the server, so its first recorded request must carry
        // the clip's path.
        assertEquals("/movies/clip.mp4", LocalServer.received().get(0).path);
        assertEquals(0, Idle.count("nativeNotifyOnMoviePlayerError"));
    }

    @Test
    public void anNpkEntryPlaysAndItsScreenshotGoesToTheGame() throws Exception {
        byte[] shot = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        File npk = new File(activity.getFilesDir(), "song.npk");
        Npk.write(npk, Npk.entities("s.jpg", shot, "song.mp4", clip));
        start();
        MoviePlayerProxy.loadMovieNPK(npk.getAbsolutePath(), "song.mp4", "s.jpg");
        // The screenshot entry's bytes reach the game unchanged, before prepare.
        assertArrayEquals(shot, (byte[]) call("nativeNotifyOnScreenShotReceived", 1).get(0));
        assertEquals(List.of(true, 64, 48), call("nativeNotifyOnPrepareComplete", 1));
        call("nativeNotifyOnMoviePlayerComplete", 1);

        // an entry the package lacks, and a file that is not there
        start();
        MoviePlayerProxy.loadMovieNPK(npk.getAbsolutePath(), "other.mp4", "s.jpg");
        // Both failures report an error and no prepare, so the prepare total stays at the one from
        // the valid entry.
        call("nativeNotifyOnMoviePlayerError", 1);
        start();
        MoviePlayerProxy.loadMovie(new File(activity.getFilesDir(), "none.mp4").getAbsolutePath());
        call("nativeNotifyOnMoviePlayerError", 2);
        assertEquals(1, Idle.count("nativeNotifyOnPrepareComplete"));
    }

    @Test
    public void theGamePausesSeeksResumesScalesAndEnds() throws Exception {
        MovieView view = start();
        MoviePlayerProxy.loadMovie("assets/clip.mp4");
        call("nativeNotifyOnPrepareComplete", 1);
        MoviePlayerProxy.pause();
        // The clock is run until the player has actually stopped, as pause may take effect later.
        run(() -> !MoviePlayerProxy.exoPlayerHelper.player.isPlaying());
        int infos = Idle.count("nativeNotifyOnPlayingInfo");
        // Three seconds of clock is the whole clip. With no new playing info during it, a paused
        // player sends no progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("no playing info while paused", infos, Idle.count("nativeNotifyOnPlayingInfo"));

        MoviePlayerProxy.seek(2000);
        MoviePlayerProxy.play();
        List<Object> info = call("nativeNotifyOnPlayingInfo", infos + 1);
        // The first report after seek and play must be at or past 2000 ms.
        assertTrue("position after the seek: " + info, (Integer) info.get(1) >= 2000);

        placeHolder.layout(0, 0, 640, 480);
        MoviePlayerProxy.setViewMode(MoviePlayerProxy.VIEWMODE_SCALE_FIT_HEIGHT);
        run(() -> view.getViewMode() == MoviePlayerProxy.VIEWMODE_SCALE_FIT_HEIGHT);
        view.layout(0, 0, 640, 480);
        // Fit-height scales the 48-pixel height to 480, a factor of 10, so the width of 64 becomes
        // 640.
        assertEquals(640, view.view.getWidth()); // 48 -> 480, so 64 -> 640
        view.layout(0, 0, 1000, 480);
        // In a 1000-wide view the 640-wide video is centred: (1000 − 640) / 2 = 180.
        assertEquals(180, view.view.getLeft());

        MoviePlayerProxy.endMoviePlayer();
        call("nativeNotifyOnMoviePlayerComplete", 1);
        // Ending reports completion and removes the view from the placeholder.
        assertEquals(0, placeHolder.getChildCount());
    }

    @Test
    public void stoppingTheActivityPausesTheMovieAndStartingResumesIt() throws Exception {
        start();
        MoviePlayerProxy.loadMovie("assets/clip.mp4");
        call("nativeNotifyOnPrepareComplete", 1);
        // Pausing and stopping the activity clears play-when-ready, and starting and resuming sets
        // it again, after which the clip plays to completion.
        controller.pause().stop();
        assertFalse(MoviePlayerProxy.exoPlayerHelper.player.getPlayWhenReady());
        controller.start().resume();
        assertTrue(MoviePlayerProxy.exoPlayerHelper.player.getPlayWhenReady());
        call("nativeNotifyOnMoviePlayerComplete", 1);
    }
}
