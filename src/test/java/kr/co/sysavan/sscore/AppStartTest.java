/*
 * Checks that app start has already set GameContext to the application by the time a test runs,
 * and that ActivityProvider reports a newly set-up activity as the current one.
 */
package kr.co.sysavan.sscore;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theInitializerRunsAtAppStart() {
        assertSame(RuntimeEnvironment.getApplication(), GameContext.get());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ActivityProvider.getCurrentActivity());
    }
}
