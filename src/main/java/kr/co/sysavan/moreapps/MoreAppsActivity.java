package kr.co.sysavan.moreapps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.c_2;

import views.MoreAppsView;

public final class MoreAppsActivity extends AppCompatActivity {
    public static final int RESULT_NONE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoreAppsView moreAppsView = new MoreAppsView(this);
        setContentView(moreAppsView);
        moreAppsView.setOnCloseMoreAppsHandler(new c_2(3, this));
    }
}
