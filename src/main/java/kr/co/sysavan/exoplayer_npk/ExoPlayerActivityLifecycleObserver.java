/*
 * Ties an ExoPlayerHelper's playback to the host lifecycle. Above API M, playback pauses and
 * resumes at stop and start; at M and below, at pause and resume. Each level therefore uses
 * exactly one matching pair of callbacks. Pausing stores the player's play-when-ready flag in the
 * helper's wasPlaying and clears it, and resuming turns play back on only if that flag was set. A
 * GLSurfaceView container is paused and resumed with the player, and onDestroy releases the
 * helper.
 */
package kr.co.sysavan.exoplayer_npk;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.Player;

final class ExoPlayerActivityLifecycleObserver implements DefaultLifecycleObserver {
    public final ExoPlayerHelper helper;

    @Override
    public final void onCreate(LifecycleOwner lifecycleOwner) {

    }

    @Override
    public final void onStart(LifecycleOwner lifecycleOwner) {
        // The start and stop checks both use > M, while the resume and pause checks use <= M, so
        // resumePlayer never runs twice for one return to the foreground.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            resumePlayer();
        }
    }

    @Override
    public final void onResume(LifecycleOwner lifecycleOwner) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            resumePlayer();
        }
    }

    @Override
    public final void onPause(LifecycleOwner lifecycleOwner) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            pausePlayer();
        }
    }

    @Override
    public final void onStop(LifecycleOwner lifecycleOwner) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            pausePlayer();
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
        helper.release();
    }

    public final void pausePlayer() {
        ExoPlayerHelper exoPlayerHelper = this.helper;
        View view = exoPlayerHelper.container.view;
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).onPause();
        }
        // With ignoreLifecycle set, only the surface is paused, and wasPlaying keeps its value
        // from an earlier pause.
        if (!exoPlayerHelper.ignoreLifecycle) {
            Player player = exoPlayerHelper.player;
            // Remember whether playback was on so it can be restored on resume.
            exoPlayerHelper.wasPlaying = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    public final void resumePlayer() {
        ExoPlayerHelper exoPlayerHelper = this.helper;
        View view = exoPlayerHelper.container.view;
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).onResume();
        }
        // As in pausePlayer, ignoreLifecycle limits the work to the surface.
        if (exoPlayerHelper.ignoreLifecycle) {
            return;
        }
        // If play-when-ready was false at the last pause, playback stays off after resume.
        if (exoPlayerHelper.wasPlaying) {
            Player player = exoPlayerHelper.player;
            player.setPlayWhenReady(true);
        }
    }

    public ExoPlayerActivityLifecycleObserver(ExoPlayerHelper helper) {
        this.helper = helper;
    }
}
