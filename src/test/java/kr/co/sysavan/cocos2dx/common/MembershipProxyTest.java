/*
 * Checks that each web-page call of MembershipProxy starts a view intent for its own page, and
 * that the non-public moreApps opens MoreAppsActivity from a running AppActivity. The calls and
 * pages arrays are parallel: entry i of calls must start exactly the intent whose data is entry i
 * of pages. The intents are read from the application's started-activity queue in order.
 */
package kr.co.sysavan.cocos2dx.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import kr.co.sysavan.Idle;
import kr.co.sysavan.moreapps.MoreAppsActivity;
import kr.co.sysavan.ssgamelib.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class MembershipProxyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theWebPageCallsOpenTheirPagesAndMoreAppsItsScreen() throws Exception {
        Runnable[] calls = {MembershipProxy::termsAndConditions, MembershipProxy::privacyKo, MembershipProxy::privacyEn,
                MembershipProxy::openServiceAgree1, MembershipProxy::openServiceAgree2, MembershipProxy::openServiceAgree3,
                MembershipProxy::openSourceLicense};
        String[] pages = {"https://id.studio.example/terms?type=terms-and-conditions", "https://www.studio.example/ko/privacy/",
                "https://www.studio.example/en/privacy/", "https://link.shortener.example/9403/", "https://link.shortener.example/9401/",
                "https://link.shortener.example/9397/",
                "https://files.studio.example/notices/studio_cocosopensourcelicenses_android_googlemarket"};
        // getNextStartedActivity removes the intent it returns, so each round sees only the intent
        // its own call started.
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }

        // moreApps is reached only from the game's native side
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The method is not public, so it is reached by reflection and invoked with a null
        // receiver as a static.
        Method moreApps = MembershipProxy.class.getDeclaredMethod("moreApps");
        moreApps.setAccessible(true);
        moreApps.invoke(null);
        // The wait covers the launch coming after invoke returns. peek leaves the intent in place
        // for the assertion below, which takes it.
        Idle.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(MoreAppsActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
