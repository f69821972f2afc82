/*
 * Drives SSGameIAP through the in-process Play Billing service. IapHost supplies the activity and
 * a fresh licence key pair, two products are registered, and each buy waits for the next
 * PurchaseProductResult native call. The test walks through unpaid, cancelled and paid checkouts,
 * consumable versus permanent items, the confirmation dialog switched on through logEnabled, and a
 * purchase signed with a foreign key.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.billingclient.api.PlayBillingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPairGenerator;
import java.util.List;

import kr.co.sysavan.ssiap.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class SSGameIAPPurchaseTest {
    private static final String RESULT = "SSGameIAP_PurchaseProductResult";
    /**
     * Codes seen as the result's second argument: NONE for a cancel, PURCHASED for a buy, FAILED
     * for an unpaid or rejected checkout.
     */
    private static final int NONE = 0, PURCHASED = 1, FAILED = 3;
    /**
     * Running count of RESULT calls. Each wait expects the next one, so a missing or extra result
     * shifts every later wait.
     */
    private int n;

    private List<Object> buy(IapHost host, String id, int itemType) throws Exception {
        // itemType 1 is used for the consumable gem10 and 2 for the permanent noads.
        assertTrue(SSGameIAP.purchaseItem(id, id, "₩1,200", itemType));
        return host.nativeCall(RESULT, ++n);
    }

    private static AlertDialog confirmation(IapHost host) throws Exception {
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The reset makes the next confirmation wait for a new dialog.
        ShadowAlertDialog.reset();
        return dialog;
    }

    @Test
    public void aPurchaseCompletesOnlyWhenPaidAndAPermanentItemIsBoughtOnce() throws Exception {
        IapHost host = new IapHost();
        // Prices are in micros: 1_200_000_000 micros is 1,200 KRW, which matches the ₩1,200 label.
        PlayBillingService.addProduct("gem10", "10 Gems", "₩1,200", 1_200_000_000L, "KRW");
        PlayBillingService.addProduct("noads", "No Ads", "₩3,300", 3_300_000_000L, "KRW");
        SSGameIAP.initializeSSGameIAP(SSGameIAP.Config.createForGoogle(host.publicKey));

        assertEquals(List.of("gem10", FAILED), buy(host, "gem10", 1)); // the store's default: nobody pays
        PlayBillingService.cancelNextCheckout();
        // A cancelled checkout reports NONE, not FAILED.
        assertEquals(List.of("gem10", NONE), buy(host, "gem10", 1));
        PlayBillingService.payNextCheckout();
        assertEquals(List.of("gem10", PURCHASED), buy(host, "gem10", 1));
        // the consumable is consumed before the game hears of it, so it can be bought again
        assertFalse(PlayBillingService.isOwned("gem10"));
        assertTrue(PurchaseManager.Companion.getInstance().getPurchaseRecords().isEmpty());

        PlayBillingService.payNextCheckout();
        assertEquals(List.of("noads", PURCHASED), buy(host, "noads", 2));
        assertTrue(PlayBillingService.isOwned("noads"));
        // the signed purchase data, for the game's receipt validation
        assertEquals("noads", new JSONObject(new JSONObject(SSGameIAP.getPurchaseValidationJson()).getString("purchaseData")).getString("productId"));
        // A completed purchase also marks the user as paid in the sspatcher preferences.
        assertEquals("paid", RuntimeEnvironment.getApplication().getSharedPreferences("sspatcher", Context.MODE_PRIVATE)
                .getString("paid_user", null));
        // owned already: no checkout (which would fail unpaid), the game hears it is purchased
        assertEquals(List.of("noads", PURCHASED), buy(host, "noads", 2));

        // with the confirmation on: Cancel calls the order off, OK goes to the checkout
        PurchaseManager.StoreConfig.logEnabled = true;
        // The buy helper is not used here, because the result arrives only after a dialog button
        // is pressed.
        SSGameIAP.purchaseItem("gem10", "10 Gems", "₩1,200", 1);
        confirmation(host).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("gem10", NONE), host.nativeCall(RESULT, ++n));
        PlayBillingService.payNextCheckout();
        SSGameIAP.purchaseItem("gem10", "10 Gems", "₩1,200", 1);
        confirmation(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("gem10", PURCHASED), host.nativeCall(RESULT, ++n));
        // Switched back so later purchases skip the dialog again.
        PurchaseManager.StoreConfig.logEnabled = false;

        // a purchase signed with another key than the app's is not taken
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The store config still holds the host's public key, so this purchase fails verification
        // and leaves no purchase record.
        PlayBillingService.setSigningKey(generator.generateKeyPair().getPrivate());
        PlayBillingService.payNextCheckout();
        assertEquals(List.of("gem10", FAILED), buy(host, "gem10", 1));
        assertTrue(PurchaseManager.Companion.getInstance().getPurchaseRecords().isEmpty());
    }
}
