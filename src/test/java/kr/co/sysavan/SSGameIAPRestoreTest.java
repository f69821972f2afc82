package kr.co.sysavan;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.PlayBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SSGameIAPRestoreTest {
    /**
     * Each result is a JSON array of restored product ids plus a code: 3 when the restore fails, 2
     * when it runs.
     */
    private static final String RESULT = "SSGameIAP_RestoreProductResult";

    @Test
    public void restoreBringsBackWhatTheAccountOwns() throws Exception {
        IapHost host = new IapHost();
        PlayBillingService.addProduct("noads", "No Ads", "₩3,300", 3_300_000_000L, "KRW");
        PlayBillingService.addProduct("stage2", "Stage 2", "₩1,200", 1_200_000_000L, "KRW");

        SSGameIAP.restoreNonConsumableItems(); // no store set up yet
        assertEquals(List.of("[]", 3), host.nativeCall(RESULT, 1));

        // no activity to show the store over: the restore fails, and the store takes the next one
        SSGameIAP.setActivity(null);
        SSGameIAP.initIAP(host.publicKey);
        SSGameIAP.restoreNonConsumableItems();
        assertEquals(List.of("[]", 3), host.nativeCall(RESULT, 2));

        SSGameIAP.setActivity(host.activity);
        // Initialised again now that an activity is set; the restore succeeds with nothing owned.
        SSGameIAP.initIAP(host.publicKey);
        SSGameIAP.restoreNonConsumableItems();
        assertEquals(List.of("[]", 2), host.nativeCall(RESULT, 3));

        // bought earlier, on another device: the account owns it, this install has no record of it
        PlayBillingService.own("noads");
        SSGameIAP.restoreNonConsumableItems();
        assertEquals(List.of("[\"noads\"]", 2), host.nativeCall(RESULT, 4));
    }
}
