/*
 * Fills the screen with a MoreAppsView and gives it a ScreenCallback, built with code 3 and this
 * activity, as its close handler.
 */
package kr.co.sysavan.moreapps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.ScreenCallback;

public final class MoreAppsActivity extends AppCompatActivity {
    public static final int RESULT_NONE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoreAppsView moreAppsView = new MoreAppsView(this);
        setContentView(moreAppsView);
        moreAppsView.setOnCloseMoreAppsHandler(new ScreenCallback(3, this));
    }
}
