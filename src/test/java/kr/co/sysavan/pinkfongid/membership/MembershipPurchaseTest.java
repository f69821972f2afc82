/*
 * Calls MembershipProxy's static membership entry points as the game does and reads back the
 * arguments its native callbacks nativeSendMembershipResult and nativeSendOwnedItems received.
 * Before each test, setUp starts the MembershipServer and lists two priced products with billing.
 * The test checks that a purchase succeeds only when billing's next checkout is paid, and that a
 * paid purchase posts its receipt to the register endpoint. It then checks that sync,
 * getOwnedItems and restore report the registered SKUs, and that the view sync adds over the game
 * is removed afterwards.
 */
package kr.co.sysavan.pinkfongid.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.android.billingclient.api.PlayBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.sysavan.Idle;
import kr.co.sysavan.cocos2dx.common.MembershipProxy;
import kr.co.sysavan.ssgamelib.AppActivity;
import server.ServerConfig;
import stubs.LocalServer;
import stubs.MembershipServer;
import stubs.NativeCalls;

/** The game's membership calls (purchase, sync, restore, owned items) against the billing and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MembershipPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts the purchase results asked for so far. purchase raises it before each
     * Idle.nativeCall, so every call passes a number one higher than the last.
     */
    private int results;
    /**
     * The same kind of count for nativeSendOwnedItems, raised by owned.
     */
    private int owned;

    @Before
    public void setUp() throws Exception {
        // The server URL goes into the package metadata where ServerConfig looks for it.
        Bundle metaData = new Bundle();
        metaData.putString(ServerConfig.SERVER_URL_KEY, MembershipServer.start());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // Two products the market sells: one non-consumable and one subscription.
        PlayBillingService.addProduct("nc_all_songs", "All songs", "₩5,900", 5_900_000_000L, "KRW");
        PlayBillingService.addProduct("subs_monthly", "Monthly", "₩3,300", 3_300_000_000L, "KRW");
    }

    /** The game's purchase (item type 0 non-consumable, 1 consumable, 2 subscription): what its native side gets. */
    private List<Object> purchase(int itemType, String productId) throws Exception {
        // The purchase finishes later, and its outcome arrives as a native call, which is why the
        // result is read from the recorded call and not from a return value.
        MembershipProxy.purchase(itemType, productId);
        // The native call's arguments, for example [6, "nc_all_songs", true] for a paid
        // non-consumable.
        return Idle.nativeCall("nativeSendMembershipResult", ++results).args;
    }

    /** syncOwnedItems, or restore and getOwnedItems, which only the game's native side reaches. */
    private List<Object> owned(String call) throws Exception {
        // syncOwnedItems is called directly with true.
        if (call.equals("sync")) {
            MembershipProxy.syncOwnedItems(true);
        } else {
            // getDeclaredMethod needs the exact parameter list: restore takes one boolean and
            // getOwnedItems takes none.
            Method method = call.equals("restore") ? MembershipProxy.class.getDeclaredMethod(call, boolean.class)
                    : MembershipProxy.class.getDeclaredMethod(call);
            // setAccessible lets the test call methods it could not otherwise reach.
            method.setAccessible(true);
            // The receiver is null because the methods are static. restore is given false.
            method.invoke(null, call.equals("restore") ? new Object[]{false} : new Object[0]);
        }
        return Idle.nativeCall("nativeSendOwnedItems", ++owned).args;
    }

    /**
     * Keeps only the receipt registrations from the server log, in the order received, so the test
     * can check that there are none or pick the nth one.
     */
    private static List<LocalServer.Request> registered() {
        List<LocalServer.Request> list = new ArrayList<>();
        for (LocalServer.Request r : LocalServer.received()) {
            if (r.path.startsWith("/api/iapreceipt/v1/register_iapreceipts/")) {
                list.add(r);
            }
        }
        return list;
    }

    @Test
    public void aPurchaseCountsOnlyPaidAndRegisteredAndSyncBringsTheOwnedItemsBack() throws Exception {
        // The activity is built before NativeCalls.clear, so the native calls recorded while
        // setting it up are dropped.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeCalls.clear();
        String pkg = app.getPackageName();

        // the store's default: nobody pays; a cancel; a product the store does not sell
        assertEquals(Arrays.asList(6, "", false), purchase(0, "nc_all_songs"));
        // A cancelled checkout gives the same failed result as an unpaid one, here for item type
        // 1.
        PlayBillingService.cancelNextCheckout();
        assertEquals(Arrays.asList(6, "", false), purchase(1, "nc_all_songs"));
        // A product billing does not list fails too. Item type 2 changes only the first argument,
        // to 7.
        assertEquals(Arrays.asList(7, "", false), purchase(2, "no_such_item"));
        // None of the failed purchases registered a receipt.
        assertTrue(registered().isEmpty());
        // nothing bought: sync asks the server nothing and owns nothing
        assertEquals(Arrays.asList(9, List.of(), true), owned("sync"));
        // getOwnedItems also reports an empty list.
        assertEquals(Arrays.asList(10, List.of(), true), owned("getOwnedItems"));

        // Only the next checkout is paid, so every paid purchase needs its own call.
        PlayBillingService.payNextCheckout();
        assertEquals(Arrays.asList(6, "nc_all_songs", true), purchase(0, "nc_all_songs"));
        List<LocalServer.Request> sent = registered();
        assertEquals(1, sent.size());
        // The registration path ends in the market name and then the package name.
        assertEquals("/api/iapreceipt/v1/register_iapreceipts/googlemarket/" + pkg, sent.get(0).path);
        // The body holds receipt_data.receipts, and its first entry describes this purchase.
        JSONObject receipt = new JSONObject(sent.get(0).bodyText()).getJSONObject("receipt_data").getJSONArray("receipts").getJSONObject(0);
        assertEquals("nc_all_songs", receipt.getString("iap_id"));
        assertEquals("inapp", receipt.getString("type"));
        // The token billing issued starts with token- followed by the product id.
        assertTrue(receipt.getString("token").startsWith("token-nc_all_songs-"));
        assertEquals(pkg, sent.get(0).headers.get("pfm-app_pkg_name"));
        // Once the receipt is registered, the purchase counts as owned.
        assertEquals(Arrays.asList(10, List.of("nc_all_songs"), true), owned("getOwnedItems"));

        PlayBillingService.payNextCheckout();
        // A subscription is item type 2, and its receipt, the second registration, has type subs.
        assertEquals(Arrays.asList(7, "subs_monthly", true), purchase(2, "subs_monthly"));
        assertEquals("subs", new JSONObject(registered().get(1).bodyText()).getJSONObject("receipt_data")
                .getJSONArray("receipts").getJSONObject(0).getString("type"));

        // sync and restore: the market's purchases registered again, then the owned items of their rg_token; the
        // spinner sync shows over the game is gone when it ends
        ViewGroup content = game.findViewById(android.R.id.content);
        // The child count before sync. Sync shows a spinner on top of the content, and the wait
        // after it ends once that view has been removed again.
        int views = content.getChildCount();
        assertEquals(Arrays.asList(9, List.of("nc_all_songs", "subs_monthly"), true), owned("sync"));
        Idle.until(() -> content.getChildCount() == views);
        LocalServer.Request last = LocalServer.received().get(LocalServer.received().size() - 1);
        // The dots in the package name are escaped so that the regex matches them literally. The
        // rg segment is rg- followed by digits.
        assertTrue(last.path, last.path.matches("/api/appservice/v1/owned_items/googlemarket/" + pkg.replace(".", "\\.") + "/rg-\\d+"));
        // restore reports the same two SKUs as sync.
        assertEquals(Arrays.asList(8, List.of("nc_all_songs", "subs_monthly"), true), owned("restore"));
    }
}
