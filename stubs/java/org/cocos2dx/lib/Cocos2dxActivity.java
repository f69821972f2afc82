// Stand-in for the engine: the company's fork of Cocos2d-x's Cocos2dxActivity, which no registry serves.
// Only the members this tree calls. A thread of its own stands in for the GL thread.
package org.cocos2dx.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Cocos2dxActivity extends AppCompatActivity {
    private static Cocos2dxActivity sActivity;
    private static HandlerThread sGLThread;

    protected ViewGroup mSurfaceViewPlaceHolder;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    private final Runnable mClearKeepScreenOn =
            () -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    public static Cocos2dxActivity getActivity() {
        return sActivity;
    }

    public JSONObject getEnvJson() {
        return new JSONObject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        FrameLayout frame = new FrameLayout(this);
        mSurfaceViewPlaceHolder = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        // the placeholder holds the camera and video views, behind the GL view
        frame.addView(mSurfaceViewPlaceHolder);
        frame.addView(mGLSurfaceView);
        setContentView(frame);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sActivity == this) {
            sActivity = null;
        }
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        synchronized (Cocos2dxActivity.class) {
            if (sGLThread == null) {
                sGLThread = new HandlerThread("GLThread");
                sGLThread.start();
            }
        }
        new Handler(sGLThread.getLooper()).post(runnable);
    }

    public void useImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(0x1706);
    }

    public void useKeepScreenOn() {
        // a later keep-on, with or without a time, replaces the pending clear
        getWindow().getDecorView().removeCallbacks(mClearKeepScreenOn);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void useKeepScreenOn(long millis) {
        useKeepScreenOn();
        getWindow().getDecorView().postDelayed(mClearKeepScreenOn, millis);
    }

    static void setFormat(int format) {
        if (sActivity != null && sActivity.mGLSurfaceView != null) {
            sActivity.mGLSurfaceView.getHolder().setFormat(format);
        }
    }
}
