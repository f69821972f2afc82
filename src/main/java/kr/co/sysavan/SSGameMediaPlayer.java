/*
 * Plays a movie for native game code through an SSMoviePlayer bound to a full-size SurfaceView
 * inside a parent FrameLayout. The static entry points initPlayer, playMovie and releasePlayer
 * only store their arguments and post Msg ordinals to a main-looper handler. That handler runs the
 * matching Internal method on the main thread in posting order. setActivity and setLayoutParent
 * must be called before initPlayer, and initPlayer before playMovie, or nothing plays. Player
 * callbacks post state runnables through the shared queue message, and those runnables call the
 * native onSSGameMediaPlayerPlayState.
 */
package kr.co.sysavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssgamelib.SSMoviePlayer;

@SuppressLint("StaticFieldLeak")
public final class SSGameMediaPlayer {

    public static final SSGameMediaPlayer INSTANCE = new SSGameMediaPlayer();

    public enum Msg {
        InitPlayer,
        PlayMovie,
        ReleasePlayer,
    }

    /**
     * Native code receives these states as ordinal plus one: Play 1, Pause 2, Resume 3, Stop 4.
     * The runnables here send only 1 and 4.
     */
    public enum EventState {
        EventStatePlay,
        EventStatePause,
        EventStateResume,
        EventStateStop,
    }

    public interface SSMediaPlayerQueueMessage extends CommonGLQueueMessage {
    }

    /**
     * Implemented in native code; the state runnables call it with the codes listed above.
     */
    public final native void onSSGameMediaPlayerPlayState(int state);

    /**
     * Player state is static and shared. Apart from the plain setters, only the Internal methods,
     * which run on the main thread, create, replace or release the view, player and descriptor.
     */
    private static boolean fromAsset = false;
    private static boolean bgmMode = false;
    private static String url = "";
    private static android.view.View parentLayout;
    private static Activity playerActivity;
    private static SurfaceView svMovie;
    private static SSMoviePlayer moviePlayer;
    private static AssetFileDescriptor afd;
    private static CommonGLQueueMessage commonQueueMessage;

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be a Msg ordinal: 0 runs InitPlayer, 1 PlayMovie and 2 ReleasePlayer.
            // Any other value throws ArrayIndexOutOfBoundsException here.
            Msg el = Msg.values()[msg.what];
            switch (el) {
                case InitPlayer:
                    SSGameMediaPlayer.initPlayerInternal();
                    break;
                case PlayMovie:
                    SSGameMediaPlayer.playMovieInternal();
                    break;
                case ReleasePlayer:
                    SSGameMediaPlayer.releasePlayerInternal();
                    break;
                default:
                    break;
            }
        }
    };

    private SSGameMediaPlayer() {
    }

    public final boolean getFromAsset() {
        return fromAsset;
    }

    public final void setFromAsset(boolean fromAsset) {
        SSGameMediaPlayer.fromAsset = fromAsset;
    }

    public final boolean getBgmMode() {
        return bgmMode;
    }

    public final void setBgmMode(boolean bgmMode) {
        SSGameMediaPlayer.bgmMode = bgmMode;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        SSGameMediaPlayer.url = url;
    }

    public final View getParentLayout() {
        return parentLayout;
    }

    public final void setParentLayout(View parentLayout) {
        SSGameMediaPlayer.parentLayout = parentLayout;
    }

    public final Activity getPlayerActivity() {
        return playerActivity;
    }

    public final void setPlayerActivity(Activity playerActivity) {
        SSGameMediaPlayer.playerActivity = playerActivity;
    }

    public final SurfaceView getSvMovie() {
        return svMovie;
    }

    public final void setSvMovie(SurfaceView svMovie) {
        SSGameMediaPlayer.svMovie = svMovie;
    }

    public final SSMoviePlayer getMoviePlayer() {
        return moviePlayer;
    }

    public final void setMoviePlayer(SSMoviePlayer moviePlayer) {
        SSGameMediaPlayer.moviePlayer = moviePlayer;
    }

    public final AssetFileDescriptor getAfd() {
        return afd;
    }

    public final void setAfd(AssetFileDescriptor afd) {
        SSGameMediaPlayer.afd = afd;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void setHandler(Handler handler) {
        SSGameMediaPlayer.handler = handler;
    }

    public final void setCommonQueueMessage(CommonGLQueueMessage commonQueueMessage) {
        SSGameMediaPlayer.commonQueueMessage = commonQueueMessage;
    }

    public final CommonGLQueueMessage getCommonQueueMessage() {
        return commonQueueMessage;
    }
    public static void initPlayer(boolean isBGM) {
        // Does nothing unless both the parent layout and the activity are set. bgmMode is only
        // stored, and in this class only its getter reads it.
        if(parentLayout != null) {
            if(playerActivity == null) {
                return;
            }
            bgmMode = isBGM;
            handler.sendEmptyMessage(Msg.InitPlayer.ordinal());
        }
    }

    /**
     * url and fromAsset are read later on the main thread, so a second call made before that
     * message runs makes both posted plays use the newest values.
     */
    public static final void playMovie(String url, boolean isFromAssets) {
        SSGameMediaPlayer.url = url;
        fromAsset = isFromAssets;
        handler.sendEmptyMessage(Msg.PlayMovie.ordinal());
    }

    public static void initPlayerInternal() {
        // Releasing first removes any earlier surface and player, so calling initPlayer twice
        // still leaves one of each.
        releasePlayerInternal();
        // The parent must be a FrameLayout, or this cast throws ClassCastException.
        FrameLayout layout = (FrameLayout) parentLayout;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        svMovie = new SurfaceView(playerActivity);
        if (svMovie != null) {
            svMovie.setLayoutParams(params);
        }
        if (layout != null) {
            layout.addView(svMovie);
        }
        if (playerActivity != null && svMovie != null) {
            // Binds the player to the new surface; until this has run, playMovieInternal plays
            // nothing.
            moviePlayer = new SSMoviePlayer(playerActivity, svMovie);
        }
    }

    public static void playMovieInternal() {
        if(fromAsset) {
            try {
                Activity activity = playerActivity;
                if(activity != null) {
                    Resources resources = activity.getResources();
                    // url is treated as a path inside the app's assets; if openFd throws, nothing
                    // more happens in this branch.
                    AssetFileDescriptor descriptor = resources.getAssets().openFd(url);
                    // The earlier descriptor is closed only after the new one opens. The new one
                    // stays open in afd until the next asset play or a release.
                    if (afd != null) {
                        afd.close();
                    }
                    afd = descriptor;
                    if (afd != null) {
                        descriptor = afd;
                        SSMoviePlayer player = moviePlayer;
                        if (player != null) {
                            player.play(descriptor);
                        }
                        if (moviePlayer != null) {
                            // Only asset playback gets the prepared listener, which reports state
                            // 1 once preparation finishes.
                            moviePlayer.setOnPreparedListener(PreparedListener.INSTANCE);
                        }
                    }
                }
            } catch(Exception ex) {

            }
        } else {
            SSMoviePlayer player = moviePlayer;
            if (moviePlayer != null) {
                // Non-asset urls go straight to the player, and only this path reports buffering
                // updates, each one as state 1.
                player.play(url);
            }
            if (moviePlayer != null) {
                moviePlayer.setOnBufferingUpdateListener(BufferingListener.INSTANCE);
            }
        }

        if (moviePlayer != null) {
            // Set in both branches, so the end of either kind of playback reports state 4.
            moviePlayer.setOnCompletionListener(CompletionListener.INSTANCE);
        }
    }

    public static void releasePlayer() {
        handler.sendEmptyMessage(Msg.ReleasePlayer.ordinal());
    }

    public static final void setActivity(Activity act) {
        playerActivity = act;
    }

    public static final void setLayoutParent(View v) {
        parentLayout = v;
    }

    public static final void setQueueMessage(CommonGLQueueMessage q) {
        commonQueueMessage = q;
    }

    /**
     * Frees the descriptor, then the surface view, then the player, and leaves all three null, so
     * repeated calls find nothing left to free.
     */
    public static void releasePlayerInternal() {
        try {
            if (afd != null) {
                afd.close();
            }
            afd = null;
            SurfaceView tempSv = svMovie;
            if (svMovie != null) {
                FrameLayout tempFl = (FrameLayout) parentLayout;
                if (tempFl != null) {
                    tempFl.removeView(tempSv);
                }

                svMovie = null;
            }

            SSMoviePlayer tempMp = moviePlayer;
            if (moviePlayer != null) {
                tempMp.release();
            }

            moviePlayer = null;
        } catch (Throwable t) {
            // afd.close() can throw IOException, and this method, which declares no checked
            // exceptions, passes it on unchanged through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
