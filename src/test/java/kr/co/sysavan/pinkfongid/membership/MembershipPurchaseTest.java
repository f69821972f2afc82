package kr.co.sysavan.pinkfongid.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.billingclient.api.PlayBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kr.co.sysavan.Idle;
import kr.co.sysavan.pinkfongid.membership.data.Market;
import kr.co.sysavan.pinkfongid.membership.data.OwnedItem;
import kr.co.sysavan.pinkfongid.membership.data.OwnedItemKt;
import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.State;
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams;
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams;
import kr.co.sysavan.sscore.SSHelpers;
import server.ServerConfig;
import stubs.LocalServer;
import stubs.MembershipServer;
import za.MembershipHelper;
import za.PurchaseTask;
import za.SyncTask;

/** The membership jobs as MembershipProxy launches them: purchase and sync, against the billing and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MembershipPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Result<?>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString(ServerConfig.SERVER_URL_KEY, MembershipServer.start());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        Market.setCurrent(Market.GOOGLE_PLAY); // as the start does
        PlayBillingService.addProduct("nc_all_songs", "All songs", "₩5,900", 5_900_000_000L, "KRW");
        PlayBillingService.addProduct("subs_monthly", "Monthly", "₩3,300", 3_300_000_000L, "KRW");
    }

    /** MembershipProxy.purchase's params and job (PURCHASE_INAPP for item type 0 or 1, else a subscription). */
    private Result<?> purchase(Activity activity, String productId, boolean subs) throws Exception {
        SSHelpers.ensureInitialized();
        PurchaseParams params;
        if (subs) {
            PurchaseParams.Google.Subs.Builder builder = new PurchaseParams.Google.Subs.Builder(activity);
            builder.setProduct(productId);
            builder.setCallback(this::record);
            params = new PurchaseParams.Google.Subs(builder);
        } else {
            PurchaseParams.Google.NonConsume.Builder builder = new PurchaseParams.Google.NonConsume.Builder(activity);
            builder.setProduct(productId);
            builder.setCallback(this::record);
            params = new PurchaseParams.Google.NonConsume(builder);
        }
        MembershipHelper helper = SSHelpers.helper;
        BuildersKt.launch(helper, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PurchaseTask(helper, params, null));
        return next();
    }

    /** MembershipProxy.syncOwnedItems' (and restore's) params and job. */
    private Result<?> sync() throws Exception {
        SSHelpers.ensureInitialized();
        SyncParams.Builder builder = new SyncParams.Builder();
        builder.setCallback(this::record);
        MembershipHelper helper = SSHelpers.helper;
        BuildersKt.launch(helper, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SyncTask(helper, new SyncParams(builder), null));
        return next();
    }

    private Unit record(Result<?> result) {
        results.add(result);
        return Unit.INSTANCE;
    }

    private Result<?> next() throws Exception {
        int n = results.size() + 1;
        Idle.until(() -> results.size() >= n);
        return results.get(n - 1);
    }

    private static State error(Result<?> result) {
        assertTrue(result.toString(), result instanceof Result.Error);
        return ((Result.Error) result).getError();
    }

    private List<String> ownedSkus() {
        List<OwnedItem> owned = SSHelpers.helper.client.getOwnedSkus();
        return OwnedItemKt.toSkuGroups(owned);
    }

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String pkg = app.getPackageName();

        // the store's default: nobody pays; a cancel; a product the store does not sell
        assertEquals(State.PurchaseUnavailable, error(purchase(activity, "nc_all_songs", false)));
        PlayBillingService.cancelNextCheckout();
        assertEquals(State.PurchaseUserCanceled, error(purchase(activity, "nc_all_songs", false)));
        assertEquals(State.InvalidItem, error(purchase(activity, "no_such_item", false)));
        assertTrue(registered().isEmpty());
        assertTrue(ownedSkus().isEmpty());
        // nothing bought: sync asks the server nothing and owns nothing
        assertEquals(new Result.Success<>(List.of(), null), sync());

        PlayBillingService.payNextCheckout();
        assertEquals(new Result.Success<>("nc_all_songs", null), purchase(activity, "nc_all_songs", false));
        List<LocalServer.Request> sent = registered();
        assertEquals(1, sent.size());
        assertEquals("/api/iapreceipt/v1/register_iapreceipts/googlemarket/" + pkg, sent.get(0).path);
        JSONObject receipt = new JSONObject(sent.get(0).bodyText()).getJSONObject("receipt_data").getJSONArray("receipts").getJSONObject(0);
        assertEquals("nc_all_songs", receipt.getString("iap_id"));
        assertEquals("inapp", receipt.getString("type"));
        assertTrue(receipt.getString("token").startsWith("token-nc_all_songs-"));
        assertEquals(pkg, sent.get(0).headers.get("pfm-app_pkg_name"));
        assertEquals(List.of("nc_all_songs"), ownedSkus());

        PlayBillingService.payNextCheckout();
        assertEquals(new Result.Success<>("subs_monthly", null), purchase(activity, "subs_monthly", true));
        assertEquals("subs", new JSONObject(registered().get(1).bodyText()).getJSONObject("receipt_data")
                .getJSONArray("receipts").getJSONObject(0).getString("type"));
        assertEquals(List.of("nc_all_songs", "subs_monthly"), ownedSkus());

        // sync: the market's purchases registered again, then the owned items of their rg_token
        Result<?> synced = sync();
        assertEquals(new Result.Success<>(List.of("nc_all_songs", "subs_monthly"), null), synced);
        LocalServer.Request last = LocalServer.received().get(LocalServer.received().size() - 1);
        assertTrue(last.path, last.path.matches("/api/appservice/v1/owned_items/googlemarket/" + pkg.replace(".", "\\.") + "/rg-\\d+"));
    }
}
