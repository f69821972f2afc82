/*
 * Plays a list of items through the inherited player and shows a screenshot in an image view until
 * playback has really started. The constructor registers the instance as its own listener, so the
 * screenshot, video-size and playback-info callbacks arrive here and update the attached
 * MovieView. The playlist and the current index are saved to a Bundle in writeState and rebuilt in
 * restoreState, which also resumes the restored item. Playlist changes and moves between items are
 * synchronized on the instance.
 */
package kr.co.sysavan.ssmovieplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Movie player helper that keeps a playlist and shows a screenshot
 * until playback has started.
 */
public final class PlaylistPlayer extends MoviePlayerHelper implements MoviePlayerHelper.PlayerListener {
    /**
     * Index into playList of the item most recently started by playNext, playPrevious,
     * restoreState or pause; clearPlayList resets it to 0.
     */
    private int currentIndex;
    /**
     * Bitmap decoded from the last screenshot, kept so it can be recycled when it is replaced or
     * cleared.
     */
    private Bitmap screenShot;

    private MovieView playerView;
    private ImageView imageView;

    private final ArrayList<MoviePlayerHelper.PlayItem> playList =
            new ArrayList<>();

    public PlaylistPlayer(Context context) {
        super(context);
        setListener(this);
    }

    public PlaylistPlayer(Context context, Bundle savedInstanceState) {
        this(context);
        // Runs after this(context), so the listener is already set when restoreState may start
        // playback.
        restoreState(savedInstanceState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Entries are rebuilt from scratch, so restoring twice does not duplicate the playlist.
        clearPlayList();
        if (savedInstanceState != null) {
            ArrayList<String> array = savedInstanceState.getStringArrayList("ssmovieplayerhelperfornpk_playlist");
            if (array != null) {
                for(String s : array) {
                    try {
                        JSONObject jo = new JSONObject(s);
                        addItem(new PlayItem(jo));
                    } catch (Exception e) {
                        // An entry whose JSON fails to parse is logged and skipped, and the
                        // remaining entries are still added.
                        Log.e("sssimplemovieplayerhelper", "", e);
                    }
                }
            }
            currentIndex = savedInstanceState.getInt("bundlekey_current_playlistitem_index", 0);
            // An index past the end, including any index on an empty list, restores the list
            // without starting playback.
            if (currentIndex < playList.size()) {
                // Resumes at the inherited playingPosition rather than 0, and calls super.play
                // directly, which skips the membership check in this class's play.
                super.play(playList.get(currentIndex), playingPosition);
            }
        }
    }

    @Override
    protected void writeState(Bundle outState) {
        super.writeState(outState);
        ArrayList<String> array = new ArrayList<>();
        for (MoviePlayerHelper.PlayItem item : playList) {
            try {
                JSONObject jo = new JSONObject();
                item.writeJson(jo);
                array.add(jo.toString());
            } catch (Exception e) {
                Log.e("sssimplemovieplayerhelper", "", e);
            }
        }
        // The list key is written only when at least one item serialized; restoreState treats a
        // missing key as an empty list.
        if (array.size() > 0) {
            outState.putStringArrayList("ssmovieplayerhelperfornpk_playlist", array);
        }
        outState.putInt("bundlekey_current_playlistitem_index", currentIndex);
    }

    public final synchronized void addItem(PlayItem item) {
        playList.add(item);
    }

    public final synchronized void clearPlayList() {
        playList.clear();
        currentIndex = 0;
    }

    public final MovieView getPlayerView() {
        return playerView;
    }

    public final synchronized boolean playNext() {
        // Example: with 3 items and currentIndex 2, 3 < 3 fails, so nothing plays and false is
        // returned.
        if (currentIndex + 1 < playList.size()) {
            // Always restarts the next item from position 0.
            super.play(playList.get(++currentIndex), 0);
            return true;
        }
        return false;
    }

    public final synchronized boolean playPrevious() {
        // Example: currentIndex 0 returns false; currentIndex 2 moves to 1 and plays it from 0.
        if (currentIndex > 0 && playList.size() > 0) {
            super.play(playList.get(--currentIndex), 0);
            return true;
        }
        return false;
    }

    public final void showScreenShot(byte[] fileData) {
        if (imageView != null) {
            // The view lets go of the bitmap before it is recycled, so it never draws a recycled
            // bitmap.
            imageView.setImageBitmap(null);
        }
        if (screenShot != null) {
            if (!screenShot.isRecycled()) {
                screenShot.recycle();
            }
            screenShot = null;
        }

        // Passing null only clears; without an image view nothing is decoded.
        if (imageView != null && fileData != null) {
            try {
                // Throwable also catches errors raised during decoding; data that cannot be
                // decoded leaves the view empty.
                screenShot = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
                imageView.setImageBitmap(screenShot);
            } catch (Throwable e) {
                Log.e("sssimplemovieplayerhelper", "", e);
            }
        }

    }

    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public final void setPlayerView(MovieView view) {
        this.playerView = view;
        if (playerView != null) {
            // A null view leaves the previously set surface and image view in place.
            setSurfaceView(playerView.getSurfaceView());
            setImageView(playerView.getImageView());
        }
    }

    @Override
    public void onPlayingComplete(MoviePlayerHelper ssmph, PlayItem item, PlaybackState info) {
    }

    @Override
    public void onPlayingError(MoviePlayerHelper ssmph, PlayItem item, PlaybackState info, int what, int extra) {

    }

    @Override
    public void onPlayingInfo(MoviePlayerHelper ssmph, PlayItem item, PlaybackState info) {
        // The screenshot stays visible until playback reports a position past 0, covering the time
        // before the first frame is shown.
        if (info.playing && info.currentPosition > 0) {
            showScreenShot(null);
        }
    }

    @Override
    public void onPrepareComplete(MoviePlayerHelper ssmph, PlayItem item, PlaybackState info, boolean isPreloadOnly) {
    }


    @Override
    public void onScreenShotReceived(MoviePlayerHelper ssmph, PlayItem item, byte[] fileData) {
        showScreenShot(fileData);
    }

    @Override
    public void onVideoSizeInfo(MoviePlayerHelper ssmph, PlayItem item, int width, int height) {
        if (playerView != null) {
            playerView.setVideoSize(width, height);
        }
    }

    @Override
    public synchronized void play(PlayItem playItem, int startPosition) {
        boolean contains = false;
        for(PlayItem i : playList) {
            // Membership is tested with equals, so an equal but separate PlayItem is accepted.
            if (i.equals(playItem)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            throw new IllegalStateException("It's not in playlist");
        }
        super.play(playItem, startPosition);
    }

    @Override
    public synchronized void pause() {
        // When nothing is loaded yet, the current playlist item is loaded from position 0 so that
        // pause has something to act on.
        if (getPlayItem() == null && currentIndex < playList.size()) {
            super.play(playList.get(currentIndex), 0);
        }
        super.pause();
    }

    @Override
    public void release() {
        super.release();
        setSurfaceView(null);
        setImageView(null);
        this.playerView = null;
        // imageView is already null here, so this call only recycles and drops the held bitmap.
        showScreenShot(null);
    }
}
