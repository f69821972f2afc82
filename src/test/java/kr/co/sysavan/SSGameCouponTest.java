/*
 * Robolectric test of the coupon page against a local CouponServer. setUp clears recorded native
 * calls, registers ABCD1234 for item7, mounts external storage with write permission and runs game
 * messages inline. The test checks the loaded query, redeems the code, checks the callback, the
 * stored record, the preference and the file, then shows that the same code fails the second time.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import kr.co.sysavan.sscoupon.CouponDialog;
import kr.co.sysavan.sscoupon.CouponManager;
import kr.co.sysavan.sscoupon.CouponPage;
import kr.co.sysavan.sspatcher.UdidManager;
import stubs.CouponServer;
import stubs.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class SSGameCouponTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String page;

    @Before
    public void setUp() throws Exception {
        NativeCalls.clear();
        CouponServer.reset();
        // start returns the page URL the dialog is expected to load before its query is added.
        page = CouponServer.start();
        CouponServer.coupons.put("ABCD1234", "item7");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SSGameCoupon.INSTANCE.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Runnable::run delivers native callbacks on the calling thread, so NativeCalls records
        // them without a GL thread.
        SSGameCoupon.INSTANCE.setQueueMessage(Runnable::run);
    }

    private static CouponDialog shownDialog() throws InterruptedException {
        Idle.until(() -> ShadowDialog.getLatestDialog() instanceof CouponDialog && ShadowDialog.getLatestDialog().isShowing());
        CouponDialog dialog = (CouponDialog) ShadowDialog.getLatestDialog();
        // The reset makes the next shownDialog wait for a new dialog instead of returning this
        // one.
        ShadowDialog.reset();
        return dialog;
    }

    @Test
    public void aRedeemedCouponIsKeptAndReachesTheGameAUsedOneFails() throws Exception {
        SSGameCoupon.INSTANCE.showRegisterPage(page, "level", "3", "unpaired");
        CouponDialog dialog = shownDialog();
        Uri loaded = CouponPage.loaded(dialog.webView);
        // With the query removed, exactly the page URL must remain, so the dialog adds parameters
        // without changing the path.
        assertEquals(page, loaded.buildUpon().clearQuery().build().toString());
        assertEquals("android", loaded.getQueryParameter("os"));
        assertEquals(UdidManager.getUdid(app), loaded.getQueryParameter("device_id"));
        assertEquals(app.getPackageName(), loaded.getQueryParameter("app_id"));
        assertEquals("YOUR_PARTNER_ID", loaded.getQueryParameter("partner"));
        assertEquals("auto", loaded.getQueryParameter("auto"));
        // Only the level/3 pair appears in condition. The trailing argument, which has no partner
        // value, is left out.
        assertEquals("{\"level\":\"3\"}", loaded.getQueryParameter("condition"));
        assertNull(loaded.getQueryParameter("overview"));
        assertTrue(dialog.webView.getSettings().getLoadWithOverviewMode());

        // The code is typed lowercase with a dash yet is stored as ABCD1234, so input is
        // normalised before lookup. The lookup with a space finds the same record.
        CouponPage.redeem(dialog.webView, "abcd-1234");
        assertEquals(List.of(true, "item7"), Idle.nativeCall("onSSGameCouponRegister", 1).args);
        assertEquals("item7", CouponManager.getCoupon("ABCD 1234").itemId);
        assertTrue(app.getSharedPreferences("sscoupondb", Context.MODE_PRIVATE).contains("sscpn1_ABCD1234"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "examplesoft/.sscoupon/" + app.getPackageName() + "/sscpn1_ABCD1234").isFile());
        // the page shows its result; its close link closes the dialog
        assertTrue(CouponPage.loaded(dialog.webView).getPath().endsWith("/coupon/result"));
        CouponPage.open(dialog.webView, "sscoupon://close");
        assertFalse(dialog.isShowing());

        SSGameCoupon.INSTANCE.showRegisterPageWithTimeZone(page, "+09:00");
        dialog = shownDialog();
        assertEquals("+09:00", CouponPage.loaded(dialog.webView).getQueryParameter("tz_offset"));
        CouponPage.redeem(dialog.webView, "ABCD1234");
        // Redeeming the same code again gives false with an empty item id.
        assertEquals(List.of(false, ""), Idle.nativeCall("onSSGameCouponRegister", 2).args);
        // Exactly two native calls were made: the flow sends the game nothing beyond the two
        // register results.
        assertEquals(2, NativeCalls.all().size());
    }
}
