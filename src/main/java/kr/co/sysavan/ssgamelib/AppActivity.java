package kr.co.sysavan.ssgamelib;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import configs.Config;
import configs.MarketConfig;

import kr.co.sysavan.SSGameCoupon;
import kr.co.sysavan.SSGameIAP;
import kr.co.sysavan.SSGameIServiceAPI;
import kr.co.sysavan.SSGameImagePicker;
import kr.co.sysavan.SSGameLocalPush;
import kr.co.sysavan.SSGameMediaPlayer;
import kr.co.sysavan.SSGameMsgBox;
import kr.co.sysavan.SSGamePatcher;
import kr.co.sysavan.SSGamePush;
import kr.co.sysavan.SSGameUtils;
import kr.co.sysavan.anicommon.ShareHelper;
import kr.co.sysavan.cocos2dx.common.CameraProxy;
import kr.co.sysavan.cocos2dx.common.SSGameLibActivity;
import kr.co.sysavan.pinkfongid.membership.data.Market;
import kr.co.sysavan.sscore.AppConfigHolder;
import kr.co.sysavan.sscore.SSHelpers;

/**
 * The example of a game's activity (a game's AppActivity is this, with its engine): it hands each part of the library
 * its application, activity and GL queue, the image picker its results and the camera the pauses and resumes.
 */
public class AppActivity extends SSGameLibActivity implements CommonGLQueueMessage {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Application app = getApplication();
        // before the library's start, whose badge reset goes through it
        SSGamePush.setApplication(app);
        super.onCreate(savedInstanceState);
        SSGameUtils.setApplication(app);
        SSGameUtils.setActivity(this);
        SSGameMsgBox.setActivity(this);
        SSGameMsgBox.setQueueMessage(this);
        SSGameImagePicker.INSTANCE.setActivity(this);
        SSGameImagePicker.INSTANCE.setQueueMessage(this);
        SSGameImagePicker.INSTANCE.setTemporaryPath("imagepicker");
        SSGameMediaPlayer.setActivity(this);
        SSGameMediaPlayer.setLayoutParent(mSurfaceViewPlaceHolder);
        SSGameMediaPlayer.setQueueMessage(this);
        SSGameCoupon.INSTANCE.setActivity(this);
        SSGameCoupon.INSTANCE.setQueueMessage(this);
        SSGameIAP.setApplication(app);
        SSGameIAP.setActivity(this);
        SSGameIAP.setQueueMessage(this);
        SSGamePatcher.setApplication(app);
        SSGamePatcher.setActivity(this);
        SSGamePatcher.setQueueMessage(this);
        SSGameIServiceAPI.setActivity(this);
        SSGameIServiceAPI.setQueueMessage(this);
        SSGameLocalPush.setApplication(app);
        ShareHelper.setActivity(this);
        ShareHelper.setQueueMessage(this);
        Market.setCurrent(Market.GOOGLE_PLAY);
        // the membership calls run on the helper made for that market, and its product page sells there
        SSHelpers.ensureInitialized();
        AppConfigHolder.config = new Config(new MarketConfig());
    }

    @Override
    public void run(Runnable runnable) {
        runOnGLThread(runnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SSGameImagePicker.INSTANCE.onSSGameImagePickerActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraProxy.relayOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CameraProxy.relayOnResume();
    }
}
