// The start: runs the example of a game's activity (kr.co.sysavan.ssgamelib.AppActivity) under Robolectric, Android's
// stand-in here, with the servers' stand-ins up and the settings pointing at them. The app starts as on a device
// (ManifestApplication: its providers and initializers), the activity is created and resumed, the game's side makes a
// few calls, and what it receives (getEnvJson(), the native callbacks) is printed. README: the start command.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.co.sysavan.SSGameIServiceAPI;
import kr.co.sysavan.SSGamePatcher;
import kr.co.sysavan.cocos2dx.common.HostClientProxy;
import kr.co.sysavan.cocos2dx.common.MembershipProxy;
import kr.co.sysavan.ssgamelib.AppActivity;
import kr.co.sysavan.sspatcher.SSApi;
import kr.co.sysavan.sspatcher.SmartPatcher;
import pid.AuthManager;
import push.SSPush;
import server.ServerConfig;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = PatchServer.start();
        PlayerServer.start();
        String push = PushServer.start();
        String pid = PidServer.start();
        String membership = MembershipServer.start();
        Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        settings.putString(SmartPatcher.SERVER_URL_KEY, base);
        settings.putString(SSGamePatcher.WEBLOG_URL_KEY, base + "/log");
        settings.putString(SSApi.API_URL_KEY, base);
        settings.putString(SSPush.SERVER_URL_KEY, push);
        settings.putString(AuthManager.AUTH_URL_KEY, pid + "/authorize");
        settings.putString(AuthManager.TOKEN_URL_KEY, pid + "/token");
        settings.putString(ServerConfig.SERVER_URL_KEY, membership);
        PatchServer.app("example_googlemarket", "example").version = "1";

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create().start().resume().visible();
        AppActivity game = controller.get();
        System.out.println("started: " + game.getClass().getName() + ", " + game.getLifecycle().getCurrentState());
        System.out.println("getEnvJson() = " + game.getEnvJson());
        System.out.println("onCreateView() = " + game.onCreateView().getClass().getName());

        // the game's first calls, as its C++ side makes them at start
        SSGamePatcher.initPatcher("example_googlemarket", "example");
        SSGameIServiceAPI.playerLogout();
        MembershipProxy.checkAuthorized();
        MembershipProxy.syncOwnedItems(false);
        HostClientProxy.sendMessageToClient("ready", "1");
        // until the game's side has received nothing new for a second
        for (int round = 0, quiet = 0, seen = -1; round < 1500 && quiet < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            quiet = NativeCalls.all().size() == seen ? quiet + 1 : 0;
            seen = NativeCalls.all().size();
        }
        System.out.println("native callbacks the game received:");
        for (NativeCalls.Call call : NativeCalls.all()) {
            System.out.println("  " + call);
        }
        controller.pause().stop().destroy();
        LocalServer.stop();
    }
}
