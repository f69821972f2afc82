/*
 * Drives the coupon screens end to end against a local stub coupon server. The first half starts
 * the coupon activity from a JSON config, checks that the loaded page carries the config's ids,
 * redeems a code through the page's form, and closes the activity through the page's close link.
 * The second half fills in the test activity's form, confirms its alert, and checks the query of
 * the dialog page that opens, the user agent, and the saved URL. The setup gives the server
 * exactly one coupon that the first half redeems.
 */
package kr.co.sysavan.sscoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kr.co.sysavan.Idle;
import stubs.CouponServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSSCouponApplication.class)
public class SSCouponActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String page;

    @Before
    public void setUp() throws Exception {
        CouponServer.reset();
        page = CouponServer.start();
        // Stored upper case with no dash, while the test redeems it in lower case and looks it up
        // in dash form, so both spellings must map to this entry for the test to pass.
        CouponServer.coupons.put("ABCD1234", "item7");
    }

    @Test
    public void theConfigPageRedeemsAndClosesAndTheTestFormOpensTheDialogWithTheIntentsQuery() throws Exception {
        // The config's url is the stub server's page; app_id and device_id are expected back as
        // query parameters of the loaded page.
        JSONObject config = new JSONObject().put("url", page).put("app_id", "app9").put("device_id", "dev9").put("partner", "p9");
        SSCouponActivity activity = Robolectric.buildActivity(SSCouponActivity.class,
                new Intent(app, SSCouponActivity.class).putExtra("config", config.toString())).setup().get();
        Uri loaded = CouponPage.loaded(activity.webView);
        assertEquals("app9", loaded.getQueryParameter("app_id"));
        assertEquals("dev9", loaded.getQueryParameter("device_id"));
        assertFalse(activity.webView.getSettings().getLoadWithOverviewMode());
        // Fetches the page, posts its form with every query parameter of the loaded page plus the
        // code, and hands the redirect's Location back to the web view.
        CouponPage.redeem(activity.webView, "abcd1234");
        assertEquals("item7", CouponManager.getCoupon("ABCD-1234").itemId);
        // The close link is expected to be caught by the web view client, which finishes the
        // activity.
        CouponPage.open(activity.webView, "sscoupon://close");
        assertTrue(activity.isFinishing());

        TestSSCouponActivity test = Robolectric.buildActivity(TestSSCouponActivity.class,
                new Intent(app, TestSSCouponActivity.class).setData(Uri.parse("sscoupontest://open?event=e1&partner=ignored"))).setup().get();
        test.etURL.setText(page);
        test.etCouponCode.setText("ab-cd");
        test.cbOverWriteUserAgent.setChecked(true);
        test.findViewById(R.id.button).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(() -> ShadowDialog.getLatestDialog() instanceof CouponDialog);
        CouponDialog dialog = (CouponDialog) ShadowDialog.getLatestDialog();
        loaded = CouponPage.loaded(dialog.webView);
        assertEquals(page, loaded.buildUpon().clearQuery().build().toString());
        assertEquals("e1", loaded.getQueryParameter("event"));
        // The intent's partner is not used; the dialog carries the test screen's own partner
        // value.
        assertEquals("demo_partner", loaded.getQueryParameter("partner"));
        assertEquals("YOUR_APP_ID", loaded.getQueryParameter("app_id"));
        assertEquals("ab-cd", loaded.getQueryParameter("coupon_code"));
        assertEquals("auto", loaded.getQueryParameter("auto"));
        assertTrue(dialog.webView.getSettings().getUserAgentString().startsWith("sscoupon"));
        // The typed URL is kept in the preferences file named settings.
        assertEquals(page, test.getSharedPreferences("settings", 0).getString("url", ""));
    }
}
