package kr.co.sysavan.exoplayer_npk;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;

import androidx.lifecycle.w_2;

import player.VideoPlayer;

final class ExoPlayerHelper$ExoPlayerActivityLifecycleObserver implements androidx.lifecycle.f_2 {
    public final ExoPlayerHelper helper;

    @Override
    public final void c(w_2 lifecycleOwner) {

    }

    @Override
    public final void f(w_2 lifecycleOwner) {
        if (Build.VERSION.SDK_INT > 23) {
            resumePlayer();
        }
    }

    @Override
    public final void a(w_2 lifecycleOwner) {
        if (Build.VERSION.SDK_INT <= 23) {
            resumePlayer();
        }
    }

    @Override
    public final void g(w_2 lifecycleOwner) {
        if (Build.VERSION.SDK_INT <= 23) {
            pausePlayer();
        }
    }

    @Override
    public final void e(w_2 lifecycleOwner) {
        if (Build.VERSION.SDK_INT > 23) {
            pausePlayer();
        }
    }

    @Override
    public final void b(w_2 lifecycleOwner) {
        helper.release();
    }

    public final void pausePlayer() {
        ExoPlayerHelper exoPlayerHelper = this.helper;
        View view = exoPlayerHelper.container.view;
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).onPause();
        }
        if (!exoPlayerHelper.ignoreLifecycle) {
            VideoPlayer player = exoPlayerHelper.player;
            // Remember whether playback was on so it can be restored on resume.
            exoPlayerHelper.wasPlaying = player.isPlayWhenReady();
            player.getClass();
            player.setPlayWhenReady(false);
        }
    }

    public final void resumePlayer() {
        ExoPlayerHelper exoPlayerHelper = this.helper;
        View view = exoPlayerHelper.container.view;
        if (view instanceof GLSurfaceView) {
            ((GLSurfaceView) view).onResume();
        }
        if (exoPlayerHelper.ignoreLifecycle) {
            return;
        }
        if (exoPlayerHelper.wasPlaying) {
            VideoPlayer player = exoPlayerHelper.player;
            player.getClass();
            player.setPlayWhenReady(true);
        }
    }

    public ExoPlayerHelper$ExoPlayerActivityLifecycleObserver(ExoPlayerHelper helper) {
        this.helper = helper;
    }
}
