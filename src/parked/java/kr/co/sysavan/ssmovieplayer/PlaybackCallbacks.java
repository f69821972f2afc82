/*
 * Relays player events to the screen. The prepare event sets the seek bar's range and position,
 * and periodic info events move the thumb. Completion advances the playlist, and screenshot and
 * video-size events go to the player and its view. Some callbacks use the player captured at
 * construction, while others re-read it from the activity and do nothing if it is null. Playback
 * errors are ignored.
 */
package kr.co.sysavan.ssmovieplayer;

import android.widget.SeekBar;

public final class PlaybackCallbacks implements MoviePlayerHelper.PlayerListener {
    final SeekBar seekBar;
    final PlaylistPlayer player;
    final SSMoviePlayerTestActivity activity;

    PlaybackCallbacks(PlaylistPlayer player, SSMoviePlayerTestActivity activity, SeekBar seekBar) {
        this.player = player;
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void onPlayingComplete(MoviePlayerHelper ssmph, MoviePlayerHelper.PlayItem item, MoviePlayer.PlaybackState info) {
        // The player is fetched from the activity rather than the field, so completion is dropped
        // once the activity has no player.
        PlaylistPlayer playerRef = this.activity.getPlayer();
        if (playerRef != null) {
            playerRef.playNext();
        }
    }

    @Override
    public void onPlayingError(MoviePlayerHelper ssmph, MoviePlayerHelper.PlayItem item, MoviePlayer.PlaybackState info, int what, int extra) {
    }

    @Override
    public void onPlayingInfo(MoviePlayerHelper ssmph, MoviePlayerHelper.PlayItem item, MoviePlayer.PlaybackState info) {
        SeekBar seekBar = this.seekBar;
        seekBar.setProgress(info.currentPosition);
        // The screenshot is replaced with null only once playback is running and has moved past
        // position zero.
        if (info.playing && info.currentPosition > 0) {
            PlaylistPlayer playerRef = this.activity.getPlayer();
            if (playerRef != null) {
                playerRef.showScreenShot(null);
            }
        }
    }

    @Override
    public void onPrepareComplete(MoviePlayerHelper ssmph, MoviePlayerHelper.PlayItem item, MoviePlayer.PlaybackState info, boolean startPaused) {
        SeekBar seekBar = this.seekBar;
        // One is added so that a position equal to the duration still fits the bar, e.g. duration
        // 5000 gives max 5001.
        seekBar.setMax(info.duration + 1);
        SeekBar seekBar2 = this.seekBar;
        seekBar2.setProgress(info.currentPosition);
        // The item was prepared but was asked to begin paused, so playback is paused right after
        // preparation.
        if (startPaused) {
            this.player.pause();
        }
    }

    @Override
    public void onScreenShotReceived(MoviePlayerHelper ssmph, MoviePlayerHelper.PlayItem item, byte[] fileData) {
        this.player.showScreenShot(fileData);
    }

    @Override
    public void onVideoSizeInfo(MoviePlayerHelper ssmph, MoviePlayerHelper.PlayItem item, int width, int height) {
        PlaylistPlayer playerRef = this.activity.getPlayer();
        if (playerRef != null) {
            MovieView movieView = playerRef.getPlayerView();
            if (movieView != null) {
                movieView.setVideoSize(width, height);
            }
        }
    }
}
