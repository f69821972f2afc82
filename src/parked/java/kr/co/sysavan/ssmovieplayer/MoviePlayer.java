/*
 * Wraps an Android MediaPlayer so a caller can open a path, show it in a SurfaceView and control
 * playback on the main looper. open() rebuilds the player, and asynchronous preparation starts
 * only once a valid surface and a player both exist, from open() or from surfaceCreated(). Calls
 * to play, pause and seekTo made before preparation finishes are queued, then replayed in order
 * when onPrepared runs. While playing, a timer posts progress snapshots every 500 ms through a
 * shared PlayerState, and player callbacks go to a single PlayerListener; several of them skip
 * events whose reporting player is no longer the current one.
 */
package kr.co.sysavan.ssmovieplayer;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public final class MoviePlayer implements
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener

{
    private static final String TAG = "SSMoviePlayer";

    /**
     * Static and reassigned by every constructor; every post made through it runs on the main
     * looper.
     */
    private static Handler handler;

    public interface PlayerListener {

        void onPrepared2(MoviePlayer player, PlayerState playerState);

        void onError2(MoviePlayer player, PlayerState playerState, int what, int extra);

        void onCompletion2(MoviePlayer mp, PlayerState playerState);

        void onVideoSizeChanged2(MoviePlayer player, PlayerState playerState, int width, int height);

        void onProgress(MoviePlayer player, PlayerState playerState);
    }


    /**
     * A mutable snapshot created once per player and refreshed in place by captureState, so
     * listeners keep receiving the same object until the next open or reset.
     */
    public static final class PlayerState {
        public int playerHash;
        public int duration;
        public boolean playing;
        public int currentPosition;
    }

    /**
     * Several methods copy this into a local before the null check, so a swap by open or reset
     * cannot change the object between the check and the call.
     */
    private volatile MediaPlayer mediaPlayer;
    private PlayerState state = null;

    private Timer progressTimer;

    /**
     * Holds play, pause and seekTo requests made while playerReady is false; drained by onPrepared
     * and dropped by release.
     */
    private final ArrayList<Runnable> pendingActions = new ArrayList<>();


    private SurfaceView surfaceView;
    private volatile boolean surfaceReady;
    /**
     * Limits prepareAsync to one call per player; release clears it for the next player.
     */
    private volatile boolean prepareRequested;
    private volatile boolean playerReady;
    /**
     * Set by the rendering-start info event and read by the delayed stall check in play.
     */
    private volatile boolean firstFrameRendered;

    private PlayerListener listener;


    public MoviePlayer() {
        handler = new Handler(Looper.getMainLooper());
        progressTimer = new Timer();
    }

    /**
     * Releases any previous player first, so its timer, queued actions and flags never carry over,
     * then returns the new player's hash as the caller's identifier.
     */
    private int createPlayer() {

        release();

        mediaPlayer = new MediaPlayer();

        state = new PlayerState();
        state.playerHash = mediaPlayer == null ? 0 : mediaPlayer.hashCode();

        Log.i(TAG, String.format(Locale.US, "createMediaPlayer hash : %d", mediaPlayer == null ? 0 : mediaPlayer.hashCode()));

        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);

        }

        return state != null ? state.playerHash : -1;
    }

    /**
     * Refreshes the shared state before notifying; does nothing when there is no player or no
     * listener.
     */
    private void dispatchProgress() {

        captureState();

        PlayerState playerState = state;

        if (playerState != null && listener != null)
            listener.onProgress(MoviePlayer.this, playerState);

    }

    /**
     * Both open() and surfaceCreated() call this, and whichever runs second starts preparation. If
     * open() comes before the surface exists, it returns early; surfaceCreated later posts this
     * call, which then prepares.
     */
    private void prepareWhenSurfaceReady() {
        if (!surfaceReady || prepareRequested)
            return;

        SurfaceView view = surfaceView;
        MediaPlayer player = mediaPlayer;
        if (view == null || player == null)
            return;

        prepareRequested = true;
        // The display is attached before prepareAsync so video frames go to this surface.
        player.setDisplay(view.getHolder());
        player.prepareAsync();
    }

    private void captureState() {
        MediaPlayer player = mediaPlayer;
        PlayerState playerState = state;
        if (player == null || playerState == null)
            return;

        playerState.currentPosition = player.getCurrentPosition();
        playerState.duration = player.getDuration();
        // isPlaying can throw IllegalStateException in some player states; if it does, the
        // previous playing value is kept.
        try {
            playerState.playing = player.isPlaying();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlayerReady() {
        return playerReady;
    }

    /**
     * Returns the new player's hash, or 0 if setting the data source throws; readiness is reported
     * later through onPrepared2.
     */
    public int open(String path) {
        int playerHash = createPlayer();
        try {
            MediaPlayer player = mediaPlayer;
            if (player != null)
                player.setDataSource(path);
            prepareWhenSurfaceReady();
        } catch (Exception e) {
            e.printStackTrace();
            playerHash = 0;
        }
        return playerHash;
    }

    /**
     * Mutes, stops and releases the player, then clears every per-player field. After this,
     * playback calls are queued until a newly opened player is prepared.
     */
    private void release() {

        if (progressTimer != null)
            progressTimer.cancel();

        progressTimer = null;


        if (mediaPlayer != null) {
            Log.i(TAG, String.format(Locale.US, "removeMediaPlayer() hash: %d", mediaPlayer == null ? 0 : mediaPlayer.hashCode()));

            mediaPlayer.setVolume(0, 0);
            // stop throws IllegalStateException in states where it is not allowed; catching it
            // lets release continue.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "", e);
            }
            mediaPlayer.release();


            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);

        }

        mediaPlayer = null;
        state = null;
        pendingActions.clear();
        prepareRequested = false;
        playerReady = false;
        firstFrameRendered = false;
    }

    public void reset() {
        release();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }


    /**
     * Moves the holder callback to the new view. surfaceReady is taken from the current surface,
     * so an existing surface counts without waiting for surfaceCreated.
     */
    public void setSurfaceView(SurfaceView surfaceView) {

        if (this.surfaceView != null)
            this.surfaceView.getHolder().removeCallback(this);


        this.surfaceView = null;
        this.surfaceView = surfaceView;
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(this);
            surfaceReady = holder.getSurface() != null && holder.getSurface().isValid();
        }
    }

    /**
     * Runs only on a prepared player; otherwise the whole call is queued and replayed from
     * onPrepared.
     */
    public void play() {

        if (playerReady) {

            if (mediaPlayer != null && !mediaPlayer.isPlaying())
                try {
                    mediaPlayer.start();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }

            dispatchProgress();

            if (progressTimer != null)
                progressTimer.cancel();

            // A cancelled Timer cannot be reused, so each play makes a fresh one. The first tick
            // comes after 500 ms and then every 500 ms; ticks run on the timer thread and hand off
            // to the main handler.
            progressTimer = new Timer();

            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> MoviePlayer.this.dispatchProgress());
                }
            }, 500, 500);


            // Skip the movie if playback is still stuck at the start without a rendered frame
            MediaPlayer player = mediaPlayer;
            // Example: 4000 ms after play, the same player is still playing at position 300 and no
            // frame was rendered, so 300 < 700 triggers pause and a synthetic completion reported
            // to the listener. The identity check skips this when open or reset replaced the
            // player in the meantime.
            handler.postDelayed(() -> {
                if (player != null &&
                        player == mediaPlayer &&
                        player.isPlaying() &&
                        player.getCurrentPosition() < 700 &&
                        !firstFrameRendered) {
                    Log.e(TAG, "MediaPlayer Bug!!! Skip Movie");
                    try {
                        pause();
                        onCompletion(player);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }

            }, 4000);

        } else {

            pendingActions.add(() -> play());

        }
    }

    public void pause() {

        // The timer is cancelled only when the player was actually playing, but progress is always
        // dispatched so the listener sees the current playing flag.
        if (playerReady) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }

                if (progressTimer != null)
                    progressTimer.cancel();

                progressTimer = null;
            }

            dispatchProgress();

        } else {
            pendingActions.add(() -> pause());
        }
    }

    /**
     * The new position reaches the listener through onSeekComplete, which dispatches progress.
     */
    public void seekTo(int msec) {

        if (playerReady) {
            if (mediaPlayer != null)
                try {
                    mediaPlayer.seekTo(msec);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
        } else {
            pendingActions.add(() -> seekTo(msec));
        }
    }

    //////////////////////////////
    // SurfaceHolder.Callback
    //////////////////////////////
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, String.format(Locale.US, "surfaceChanged(%d,%d,%d)", format, width, height));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated()");
        Surface surface = holder.getSurface();
        if (surface == null) {
            Log.e(TAG, "surfaceCreated() - holder.getSurface() returned null.");
            return;
        }
        boolean invalidSurface = !surface.isValid();
        Log.i(TAG, "surfaceCreated() - invalidSurface = " + invalidSurface);
        if (invalidSurface) {
            return;
        }
        // When preparation was already requested, the surface is being recreated, so the player is
        // rebound to the new holder.
        surfaceReady = true;
        MediaPlayer player = mediaPlayer;
        if (prepareRequested && player != null)
            player.setDisplay(holder);
        handler.post(() -> prepareWhenSurfaceReady());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestoryed()");
        // Only clears the flag; the player and its preparation state are left unchanged.
        surfaceReady = false;
    }

    // MediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(final MediaPlayer mp) {
        Log.i(TAG, "onPrepared()");
        // Checked here and again inside the posted task, because open or reset can replace the
        // player before the task runs.
        if (mp == mediaPlayer) {
            handler.post(() -> {
                if (mp == mediaPlayer) {
                    playerReady = true;
                    captureState();

                    if (state != null && listener != null)
                        listener.onPrepared2(MoviePlayer.this, state);

                    // run pending actions
                    ArrayList<Runnable> actions = new ArrayList<>(pendingActions);
                    pendingActions.clear();

                    for (Runnable action : actions)
                        action.run();
                }
            });
        }
    }

    // MediaPlayer.OnCompletionListener
    @Override
    public void onCompletion(final MediaPlayer mp) {

        Log.i(TAG, String.format(Locale.US, "onCompletion() hash: %d", mp.hashCode()));

        // Callbacks from a replaced player are ignored. If the state was cleared, the listener
        // receives a blank PlayerState instead of null.
        if (mp == mediaPlayer) {
            captureState();

            if (listener != null)
                listener.onCompletion2(MoviePlayer.this, state == null ? new PlayerState() : state);
        }
    }


    // MediaPlayer.OnBufferingUpdateListener
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    // MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, String.format(Locale.US, "onError(%d,%d)", what, extra));

        if (mp == mediaPlayer) {



            // Errors with this code return true without any listener call. Returning true marks
            // the error as handled, so MediaPlayer does not then invoke onCompletion.
            if(what == -38)
                return true; // ignore error

            handler.post(() -> {
                if (listener != null)
                    listener.onError2(MoviePlayer.this, state == null ? new PlayerState() : state, what, extra);
            });
            return true;
        }
        return true;
    }

    // MediaPlayer.OnInfoListener
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, String.format(Locale.US, "onInfo(%d,%d)", what, extra));

        // When the device model string matches and this info code arrives, playback is paused and
        // the event is reported to the listener as an error.
        if (Build.MODEL.contains("LG") && what == 1 && extra == 9210) {
            handler.post(() -> {

                pause();
                if (listener != null)
                    listener.onError2(MoviePlayer.this, state == null ? new PlayerState() : state, 1, 9210);

            });
        }


        // Only the current player's rendering-start event counts, which releases the stall check
        // in play.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mp == mediaPlayer) {
            firstFrameRendered = true;
        }

        return false;
    }

    // MediaPlayer.OnSeekCompleteListener
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.i(TAG, "onSeekComplete " + mp.hashCode() + " " + mp.getCurrentPosition());
        // Posted so the progress snapshot and listener call happen on the main looper.
        handler.post(() -> MoviePlayer.this.dispatchProgress());
    }

    // MediaPlayer.OnVideoSizeChangedListener
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.d(TAG, String.format(Locale.US, "onVideoSizeChanged(%d,%d)", width, height));
        // Called on the callback thread directly, not posted, and passes a blank PlayerState when
        // none exists.
        if (mediaPlayer != null) {
            if (listener != null)
                listener.onVideoSizeChanged2(MoviePlayer.this, state == null ? new PlayerState() : state, width, height);
        }
    }
}
