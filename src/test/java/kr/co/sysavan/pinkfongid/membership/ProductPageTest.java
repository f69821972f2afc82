/*
 * Covers the product page opened from the game. MembershipProxy's launcher throws
 * IllegalArgumentException when AppConfigHolder.config wraps something other than a MarketConfig,
 * and otherwise starts ProductActivity for a result from the game activity. The test captures that
 * intent and builds the page from it. The page loads its rows from the local MembershipServer with
 * billing's prices and answers a buy or a restore with a toast. For a product whose
 * purchase_status asks for it, the page first starts PIDManagementActivity for sign-in. Ownership
 * is read from the repository that MembershipInjector provides, and a recreated page keeps a
 * single ProductFragment.
 */
package kr.co.sysavan.pinkfongid.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.android.billingclient.api.PlayBillingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import configs.Config;
import configs.MarketConfig;
import kr.co.sysavan.pinkfongid.membership.ui.interactive.ProductActivity;
import kr.co.sysavan.Idle;
import kr.co.sysavan.pinkfongid.PIDManagementActivity;
import kr.co.sysavan.pinkfongid.membership.data.OwnedItemKt;
import kr.co.sysavan.sscore.AppConfigHolder;
import kr.co.sysavan.cocos2dx.common.MembershipProxy;
import kr.co.sysavan.ssgamelib.AppActivity;
import kr.co.sysavan.ssgamelib.R;
import injection.MembershipInjector;
import interactiveui.ProductFragment;
import server.ServerConfig;
import stubs.LocalServer;
import stubs.MembershipServer;

@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {
    /** the page's intent as the game's activity's launcher started it; the page's result goes back to the launcher, which reads nothing of it */
    private static Intent started(AppActivity game) throws Exception {
        // peekNextStartedActivityForResult leaves the start in place.
        // getNextStartedActivityForResult then removes it, so a later call sees only a newer
        // start.
        Idle.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ProductActivity.class.getName(), started.intent.getComponent().getClassName());
        // Answers the start with RESULT_OK and no data, so the launcher's pending request gets a
        // result.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        return started.intent;
    }

    @Test
    public void theLauncherOpensTheProductPageOnlyForAMarketConfig() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A Config wrapping a plain Object makes the launcher refuse. The next config, wrapping a
        // MarketConfig, lets it start the page.
        AppConfigHolder.config = new Config(new Object());
        assertThrows(IllegalArgumentException.class, () -> MembershipProxy.membershipPageLauncher.get().launchProductActivity(null));
        AppConfigHolder.config = new Config(new MarketConfig());
        Bundle extras = new Bundle();
        extras.putString("user_group", "kids");
        MembershipProxy.membershipPageLauncher.get().launchProductActivity(extras);
        Intent intent = started(game);
        // The default passed is true, so the check fails if the extra is missing.
        assertFalse(intent.getBooleanExtra("screen_orientation", true));
        // The caller's extras go on into the page's intent.
        assertEquals("kids", intent.getStringExtra("user_group"));
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The page's controller is kept so the test can recreate the same activity later.
     */
    private ActivityController<ProductActivity> pageController;

    /** the product page as the game's membershipPage() opens it on its activity, on the server and billing stand-ins */
    private ProductActivity openProductPage(JSONObject... products) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString(ServerConfig.SERVER_URL_KEY, MembershipServer.start());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        PlayBillingService.addProduct("nc_all_songs", "All songs", "₩5,900", 5_900_000_000L, "KRW");
        PlayBillingService.addProduct("subs_monthly", "Monthly", "₩3,300", 3_300_000_000L, "KRW");
        // The products given become the server's product array for this package.
        MembershipServer.products.put(app.getPackageName(), new JSONArray(List.of(products)));
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        MembershipProxy.membershipPage();
        // Building ProductActivity from the captured intent plays the part of the system starting
        // it.
        pageController = Robolectric.buildActivity(ProductActivity.class, started(game)).setup();
        ProductActivity page = pageController.get();
        // The rows arrive after the page's request, so the wait lasts until there is one row per
        // product given.
        Idle.until(() -> rows(page).getChildCount() == products.length);
        return page;
    }

    /**
     * The product id is "p-" followed by the inapp id, and the inapp type is always "inapp".
     * org.json's put with a null value removes the key, so a null purchaseStatus leaves
     * purchase_status out.
     */
    private static JSONObject product(String inApp, String title, String type, String purchaseStatus) throws Exception {
        return new JSONObject().put("product_id", "p-" + inApp).put("title", title).put("type", type).put("purchasable", true)
                .put("purchase_status", purchaseStatus).put("inapp", new JSONObject().put("product_id", inApp).put("type", "inapp"));
    }

    private static LinearLayout rows(ProductActivity page) {
        return page.findViewById(R.id.products);
    }

    private static String text(ProductActivity page, int row, int id) {
        return ((TextView) rows(page).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** taps the row's buy button and waits for the toast the page answers with */
    private static String buy(ProductActivity page, int row) throws Exception {
        // Clearing the last toast means the wait sees only the toast from this click.
        ShadowToast.reset();
        rows(page).getChildAt(row).findViewById(R.id.buy).performClick();
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private List<String> owned() {
        // Reads the owned SKUs from the repository and passes them through toSkuGroups to get a
        // list of names.
        return OwnedItemKt.toSkuGroups(MembershipInjector.provideRepository(app).getOwnedSkus());
    }

    /** the sign-in the page started for a buy, and its answer */
    private static void signIn(ProductActivity page, int resultCode) throws Exception {
        // The sign-in is started for a result by the page, not by the game.
        Idle.until(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PIDManagementActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(started.intent, resultCode, null);
    }

    @Test
    public void thePageListsTheProductsBuysOnlyWhenPaidOrAfterTheSignInItRequiresAndRestores() throws Exception {
        ProductActivity page = openProductPage(product("nc_all_songs", "All songs", "nc-item", null),
                product("subs_monthly", "Monthly", "total-subs", "require_login_when_purchase_total_subs"));
        assertEquals("All songs", text(page, 0, R.id.title));
        assertEquals("₩5,900", text(page, 0, R.id.price));
        assertEquals("₩3,300", text(page, 1, R.id.price));

        assertEquals("Failed: PurchaseUnavailable", buy(page, 0)); // the store's default: nobody pays
        // A failed purchase leaves nothing owned.
        assertTrue(owned().isEmpty());
        PlayBillingService.payNextCheckout();
        assertEquals("Purchased: nc_all_songs", buy(page, 0));
        assertEquals(List.of("nc_all_songs"), owned());
        // The first receipt registration is the one from this purchase.
        LocalServer.Request registered = LocalServer.received().stream().filter(r -> r.path.startsWith("/api/iapreceipt/v1/register_iapreceipts/")).findFirst().get();
        assertEquals("nc_all_songs", new JSONObject(registered.bodyText()).getJSONObject("receipt_data").getJSONArray("receipts").getJSONObject(0).getString("iap_id"));

        // the subscription wants the sign-in first: cancelled, nothing is bought; signed in, it is
        rows(page).getChildAt(1).findViewById(R.id.buy).performClick();
        // The sign-in is cancelled and no purchase follows.
        signIn(page, Activity.RESULT_CANCELED);
        ShadowToast.reset();
        rows(page).getChildAt(1).findViewById(R.id.buy).performClick();
        // The checkout is set to pay before the sign-in is answered, so the checkout that follows
        // a successful sign-in is paid.
        PlayBillingService.payNextCheckout();
        signIn(page, Activity.RESULT_OK);
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Purchased: subs_monthly", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("nc_all_songs", "subs_monthly"), owned());

        ShadowToast.reset();
        page.findViewById(R.id.restore).performClick();
        Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The restore toast lists every owned SKU, separated by commas.
        assertEquals("Restored: nc_all_songs, subs_monthly", ShadowToast.getTextOfLatestToast());

        // turned, the page comes back with its one product list, listing the products
        ProductActivity turned = pageController.recreate().get();
        Idle.until(() -> true);
        // Exactly one ProductFragment after recreation, so the restored fragment is not joined by
        // a second one.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ProductFragment).count());
        Idle.until(() -> rows(turned).getChildCount() == 2);
    }
}
