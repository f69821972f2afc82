/*
 * Checks, under Robolectric, that the purchase bridge gives no product answer before initIAP, that
 * initIAP labels the store with the given key and records a free user in the sspatcher
 * preferences, and that requestProducts reports only ids the fake Play store knows, skipping
 * unknown ids and input that is not JSON.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.billingclient.api.PlayBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import kr.co.sysavan.ssiap.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class SSGameIAPTest {
    @Test
    public void initIAPSetsUpTheGoogleStoreAndEachKnownProductComesBack() throws Exception {
        Locale.setDefault(Locale.KOREA);
        IapHost host = new IapHost();
        PlayBillingService.addProduct("gem10", "10 Gems", "₩1,200", 1_200_000_000L, "KRW");
        PlayBillingService.addProduct("noads", "No Ads", "₩3,300", 3_300_000_000L, "KRW");

        SSGameIAP.requestProducts("[\"gem10\"]"); // before init: no store yet, no answer
        SSGameIAP.initIAP(host.publicKey);
        assertEquals(host.publicKey, PurchaseManager.StoreConfig.storeLabel);
        // the store's records are read at init: nothing bought, a free user
        assertEquals("free", RuntimeEnvironment.getApplication().getSharedPreferences("sspatcher", Context.MODE_PRIVATE)
                .getString("paid_user", null));

        SSGameIAP.requestProducts("[\"gem10\",\"unknown\",\"noads\"]");
        host.until(() -> Idle.count("SSGameIAP_ProductInfoResult") >= 2);
        SSGameIAP.requestProducts("not json");
        // Lets pending work run once, so any late answer to the bad request would be counted
        // below.
        host.until(() -> true);
        // Exactly two results: the request made before init, the unknown id and the non-JSON
        // request add none.
        assertEquals(2, Idle.count("SSGameIAP_ProductInfoResult"));
        // The store price of 1_200_000_000 micro-units comes back as 1200.00, that is divided by
        // one million and shown with two decimals.
        assertEquals(List.of("gem10", "10 Gems", "₩1,200", "1200.00", "KRW", "KR"), Idle.nativeCall("SSGameIAP_ProductInfoResult", 1).args);
        assertEquals(List.of("noads", "No Ads", "₩3,300", "3300.00", "KRW", "KR"), Idle.nativeCall("SSGameIAP_ProductInfoResult", 2).args);
    }
}
