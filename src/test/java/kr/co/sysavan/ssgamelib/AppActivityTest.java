/*
 * Starts the game activity under Robolectric and checks how it talks to its parts. The first test
 * reads the environment JSON before and after the device gains a camera, finds the GL view, and
 * sends a cancelled image pick back to native code. The second passes client messages that show a
 * toast, keep the screen on, and ask for the camera permission, then checks that a host message
 * reaches native code. The last destroys the activity and expects work queued for the GL thread to
 * fail at once.
 */
package kr.co.sysavan.ssgamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kr.co.sysavan.Idle;
import kr.co.sysavan.SSGameImagePicker;
import kr.co.sysavan.cocos2dx.common.HostClientProxy;
import stubs.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void theGamesActivityStartsWithItsEnvironmentAndGLViewAndHandsThePartsTheirResults() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        JSONObject env = game.getEnvJson();
        assertEquals("example_googlemarket", env.getString("cmsid"));
        assertEquals(game.getPackageName(), env.getString("marketid"));
        assertEquals("googlemarket", env.getString("publishstore"));
        // Without a camera feature the key reads "false"; after the feature is added the key is
        // dropped entirely rather than set to "true".
        assertEquals("false", env.getString("camera_enable"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        assertFalse(game.getEnvJson().has("camera_enable"));
        // The content view's first child is a frame whose second child holds the GL surface.
        ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(1) instanceof Cocos2dxGLSurfaceView);

        // a cancelled image pick comes back to the game through the activity's results, on the GL thread
        NativeCalls.clear();
        SSGameImagePicker.INSTANCE.pickImageToFile("photo.jpg", 256);
        Idle.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        // A cancelled result with no data reaches native code as exactly one empty-string
        // argument.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        NativeCalls.Call picked = Idle.nativeCall("onSSGameImagePickerResult", 1);
        assertEquals(Arrays.asList(""), picked.args);
    }

    @Test
    public void theHostAndTheClientSideExchangeMessages() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Each client message is handled asynchronously, so every effect is awaited with
        // Idle.until instead of being checked at once.
        HostClientProxy.onMessageFromClient("toast", "hello");
        Idle.until(() -> "hello".equals(ShadowToast.getTextOfLatestToast()));
        HostClientProxy.onMessageFromClient("movie_mode", "true");
        Idle.until(() -> (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // movie mode outlasts the five minutes the start keeps the screen on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // the permission check asks for the camera through the activity's permission launcher
        HostClientProxy.onMessageFromClient("check_permission", "");
        Idle.until(() -> shadowOf(game).getLastRequestedPermission() != null);
        assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions).contains("android.permission.CAMERA"));

        NativeCalls.clear();
        // The message name and its value arrive as the two arguments of a single native call.
        HostClientProxy.sendMessageToClient("stage", "2");
        assertEquals(Arrays.asList("stage", "2"), Idle.nativeCall("nativeSendMessageToClient", 1).args);
    }

    @Test
    public void workForTheGLThreadFailsAtOnceWhenTheActivityIsGone() {
        // Runs the whole lifecycle through destroy, so no GL thread remains to take the work.
        Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy();
        // A do-nothing continuation is enough, because execute is expected to throw before it ever
        // resumes the caller.
        Continuation<Object> caller = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
            }
        };
        // with no GL thread the caller is told so, instead of staying suspended for good
        assertThrows(IllegalStateException.class, () -> SharedGLQueue.INSTANCE.execute(() -> 1, caller));
    }
}
