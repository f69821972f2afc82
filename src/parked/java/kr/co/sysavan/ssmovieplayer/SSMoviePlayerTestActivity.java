/*
 * A test screen for the playlist player. It hosts a MovieView in a container, wires
 * PlaybackCallbacks to a seek bar, and maps four buttons to pause, resume, previous and next. On a
 * fresh start it queues an intro asset and then every matching archive found under external
 * storage, and leaves playback paused. On a restored start it adds nothing and hands the saved
 * bundle to the player instead. Lifecycle calls drive the player in order: stop on pause, reset on
 * resume, save on state saving, and release on destroy.
 */
package kr.co.sysavan.ssmovieplayer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.StringsKt;

import kr.co.sysavan.sspatcher.FileHelper;

public final class SSMoviePlayerTestActivity extends Activity {
    /**
     * Created in onCreate, and read by PlaybackCallbacks through getPlayer.
     */
    private PlaylistPlayer player;
    /**
     * The view is created in code and added to the layout's container, so it is not inflated from
     * XML.
     */
    private MovieView videoView;

    // Recursively collects .npk files whose path contains "bodle".
    public final void collectMovieFiles(File folder, ArrayList<File> out) {
        // listFiles returns null for a non-directory or an unreadable folder, so the recursion
        // simply ends there.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectMovieFiles(file, out);
            } else if (file.isFile()) {
                String name = file.getName();
                // The suffix check is case-sensitive, so a file such as "A.NPK" is skipped.
                if (StringsKt.endsWith(name, ".npk", false)) {
                    String absolutePath = file.getAbsolutePath();
                    // The word may appear anywhere in the absolute path, including in a parent
                    // folder name, so every archive under such a folder is collected.
                    if (StringsKt.contains(absolutePath, "bodle", false)) {
                        out.add(file);
                    }
                }
            }
        }
    }

    public final PlaylistPlayer getPlayer() {
        return this.player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLayout);
        this.videoView = new MovieView(this);
        ((ViewGroup) findViewById(R.id.movieContainer)).addView(this.videoView, -1, -1);
        MovieView movieView = this.videoView;
        if (movieView != null) {
            movieView.setViewMode(8197);
        }
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The bundle is null on a fresh start. When the activity is recreated, it carries whatever
        // saveState wrote in onSaveInstanceState.
        PlaylistPlayer playlistPlayer = new PlaylistPlayer(this, savedInstanceState);
        this.player = playlistPlayer;
        MovieView movieView2 = this.videoView;
        if (movieView2 != null) {
            playlistPlayer.setPlayerView(movieView2);
        }
        // The callbacks get both this player and the activity, because some events re-read the
        // player through getPlayer.
        playlistPlayer.setListener(new PlaybackCallbacks(playlistPlayer, this, seekBar));
        // The playlist is built only on a fresh start. A recreated activity relies on the player
        // restoring its items from the bundle, so adding items here would add them a second time.
        if (savedInstanceState == null) {
            String path = FileHelper.getExternalStorageFile("sysavan").getAbsolutePath();
            ArrayList files = new ArrayList();
            collectMovieFiles(new File(path), files);
            PlaylistPlayer playlistPlayer2 = this.player;
            if (playlistPlayer2 != null) {
                // The intro is added before the scanned archives, so it comes first in the queue.
                playlistPlayer2.addItem(MoviePlayerHelper.PlayItem.FACTORY.fromAsset("intro600.mp4"));
            }
            Iterator iterator = files.iterator();
            while (iterator.hasNext()) {
                File f = (File) iterator.next();
                PlaylistPlayer playlistPlayer3 = this.player;
                if (playlistPlayer3 != null) {
                    MoviePlayerHelper.PlayItem.Factory factory = MoviePlayerHelper.PlayItem.FACTORY;
                    // Each collected archive becomes one item, built with the same entry names and
                    // numbers. The items are added in the order collectMovieFiles found the files.
                    playlistPlayer3.addItem(factory.fromNpkScaled(f, "song.mp4", "s.jpg", 19, 80, 8, 30));
                }
            }
            PlaylistPlayer playlistPlayer4 = this.player;
            if (playlistPlayer4 != null) {
                // The freshly built playlist is left paused until the user presses resume.
                playlistPlayer4.pause();
            }
        }
        findViewById(R.id.pauseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PlaylistPlayer playerRef = SSMoviePlayerTestActivity.this.getPlayer();
                if (playerRef != null) {
                    playerRef.pause();
                }
            }
        });
        findViewById(R.id.resumeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The variable is typed as MoviePlayerHelper, which compiles only because
                // PlaylistPlayer is assignable to it.
                MoviePlayerHelper playerRef = SSMoviePlayerTestActivity.this.getPlayer();
                if (playerRef != null) {
                    playerRef.resume();
                }
            }
        });
        findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PlaylistPlayer playerRef = SSMoviePlayerTestActivity.this.getPlayer();
                if (playerRef != null) {
                    playerRef.playPrevious();
                }
            }
        });
        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PlaylistPlayer playerRef = SSMoviePlayerTestActivity.this.getPlayer();
                if (playerRef != null) {
                    playerRef.playNext();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar2, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar2) {
            }

            // Seeking happens only when the user releases the thumb, so dragging does not trigger
            // a seek at each step. Progress set by onPlayingInfo never seeks.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar2) {
                MoviePlayerHelper playerRef = SSMoviePlayerTestActivity.this.getPlayer();
                if (playerRef != null) {
                    playerRef.seekTo(seekBar2.getProgress());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("SSMoviePlayerTestAct", "onPause()");
        MoviePlayerHelper moviePlayerHelper = this.player;
        if (moviePlayerHelper != null) {
            // Playback is stopped whenever the activity leaves the foreground.
            moviePlayerHelper.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("SSMoviePlayerTestAct", "onResume()");
        MoviePlayerHelper moviePlayerHelper = this.player;
        if (moviePlayerHelper != null) {
            // Reset runs on every resume, including the first one after onCreate.
            moviePlayerHelper.reset();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("SSMoviePlayerTestAct", "onSaveInstanceState()");
        MoviePlayerHelper moviePlayerHelper = this.player;
        if (moviePlayerHelper != null) {
            // The player writes its state into the outgoing bundle, which the PlaylistPlayer
            // constructor receives after recreation.
            moviePlayerHelper.saveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("SSMoviePlayerTestAct", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("SSMoviePlayerTestAct", "onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlaylistPlayer playlistPlayer = this.player;
        if (playlistPlayer != null) {
            // The player is released when the activity is destroyed, after the stop already done
            // in onPause.
            playlistPlayer.release();
        }
    }
}
