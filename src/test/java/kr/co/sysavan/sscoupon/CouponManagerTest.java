/*
 * CouponManager keeps each coupon under a normalised code, in which case, spaces and hyphens make
 * no difference. Coupons live in the sscoupondb preferences and, when external storage can be
 * written, also as files named sscpn1_ plus the code in a per-game folder. A coupon saved without
 * storage access gets its file at the next init. Once the preferences are cleared, init reads the
 * coupons back from those files.
 */
package kr.co.sysavan.sscoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import kr.co.sysavan.sspatcher.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class CouponManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void couponsAreKeptUnderTheirNormalisedCodeAndComeBackFromTheBackup() throws Exception {
        // The storage is mounted and the write permission granted, so saving also writes the
        // backup file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "examplesoft/.sscoupon/game1");
        CouponManager.init(app, "app1", "game1");
        CouponManager.saveCoupon(new CouponManager.Coupon("ab-cd 12", "item1", 5));
        // "ab-cd 12", " AB CD-12" and "abcd12" all reduce to ABCD12. "ABCD1" is a different code.
        assertTrue(CouponManager.hasCoupon(" AB CD-12"));
        assertEquals("item1", CouponManager.getCoupon("abcd12").itemId);
        assertFalse(CouponManager.hasCoupon("ABCD1"));
        String backup = FileHelper.readText(new File(folder, "sscpn1_ABCD12"));
        // The backup does not hold the item id as plain text, yet the restore below still gets it
        // back.
        assertFalse(backup.contains("item1"));

        // a coupon saved while the shared storage cannot be used stays in the preferences only
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CouponManager.saveCoupon(new CouponManager.Coupon("EF34", "item2", 6));
        assertFalse(new File(folder, "sscpn1_EF34").exists());
        // the next start backs it up
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CouponManager.init(app, "app1", "game1");
        assertTrue(new File(folder, "sscpn1_EF34").isFile());

        // a new install: the preferences are gone, the backup stays and its coupons come back
        app.getSharedPreferences("sscoupondb", Context.MODE_PRIVATE).edit().clear().commit();
        CouponManager.init(app, "app1", "game1");
        assertEquals("item1", CouponManager.getCoupon("ABCD-12").itemId);
        assertEquals("item2", CouponManager.getCoupon("ef34").itemId);
        // A code never saved gives null.
        assertNull(CouponManager.getCoupon("GH56"));
    }
}
