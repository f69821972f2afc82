/*
 * Checks that the membership client's product page comes from the products API of the local
 * MembershipServer, that each server product is matched with the price the billing service lists
 * for its inapp product id, and that server failures come back as Result.Error values rather than
 * exceptions. Two helpers call the Kotlin code from Java. productPage runs the suspend
 * getProductPage in an async on the helper's coroutine scope, and sync launches a SyncTask and
 * collects what its callback receives. Both poll with Idle.until until a result exists. The server
 * URL reaches the code through the application's metadata, which the test writes before
 * SSHelpers.ensureInitialized runs.
 */
package kr.co.sysavan.pinkfongid.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.android.billingclient.api.PlayBillingService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kr.co.sysavan.Idle;
import kr.co.sysavan.cocos2dx.common.MembershipHelper;
import kr.co.sysavan.cocos2dx.common.SyncTask;
import kr.co.sysavan.pinkfongid.membership.data.Market;
import kr.co.sysavan.pinkfongid.membership.data.Product;
import kr.co.sysavan.pinkfongid.membership.data.ProductPage;
import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.State;
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams;
import kr.co.sysavan.sscore.SSHelpers;
import server.ServerConfig;
import stubs.LocalServer;
import stubs.MembershipServer;

/** The product page from the products API with the market's prices, and the errors of the server reaching the caller. */
@RunWith(RobolectricTestRunner.class)
public class MembershipProductPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Java cannot name the types of a suspend lambda, so the job is a raw Function2 and its
     * continuation is cast to a raw Continuation; the suppressions cover those unchecked uses.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Result<?> productPage() throws Exception {
        MembershipHelper helper = SSHelpers.helper;
        // The Kotlin runtime calls the job with the coroutine scope and a continuation. Handing
        // that continuation to getProductPage runs the suspend call inside the coroutine, and the
        // scope argument goes unused.
        Function2 job = (scope, cont) -> helper.client.getProductPage((Continuation) cont);
        // BuildersKt.async is an extension on CoroutineScope, so its first argument is the
        // receiver, here the helper itself.
        Deferred<?> page = BuildersKt.async(helper, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
        // Deferred.getCompleted throws while the job is still running, so the wait on isCompleted
        // has to come first.
        Idle.until(page::isCompleted);
        return (Result<?>) page.getCompleted();
    }

    /**
     * Runs a sync with a SyncTask on the helper's scope and returns the first Result its callback
     * receives. The list stays empty until then, and that is the condition the wait polls.
     */
    private static Result<?> sync() throws Exception {
        List<Result<?>> results = new ArrayList<>();
        SyncParams.Builder builder = new SyncParams.Builder();
        builder.setCallback(result -> {
            results.add(result);
            // The callback is a Kotlin function returning Unit, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        MembershipHelper helper = SSHelpers.helper;
        BuildersKt.launch(helper, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SyncTask(helper, new SyncParams(builder), null));
        Idle.until(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void theProductPageComesFromTheServerWithTheMarketsPricesAndServerErrorsEndInResultError() throws Exception {
        String pkg = app.getPackageName();
        Bundle metaData = new Bundle();
        // start() returns the server's base URL, which is stored under the key ServerConfig reads
        // from the metadata.
        metaData.putString(ServerConfig.SERVER_URL_KEY, MembershipServer.start());
        // Writing into Robolectric's internal package info makes the metadata visible to code that
        // reads the application info of this package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = metaData;
        Market.setCurrent(Market.GOOGLE_PLAY); // as the start does
        SSHelpers.ensureInitialized();
        // Only nc_all_songs is listed with billing, so the second product's subs_year has no
        // market price.
        PlayBillingService.addProduct("nc_all_songs", "All songs", "₩5,900", 5_900_000_000L, "KRW");
        // org.json accepts the single-quoted JSON. The first entry is purchasable and maps to
        // nc_all_songs. The second has no purchasable key.
        MembershipServer.products.put(pkg, new JSONArray("[{'product_id': 'p-songs', 'title': 'All songs', 'type': 'nc-item', 'seq': 1,"
                + " 'purchasable': true, 'inapp': {'product_id': 'nc_all_songs', 'type': 'inapp'}},"
                + " {'product_id': 'p-year', 'title': 'A year', 'type': 'total-subs', 'seq': 2, 'inapp': {'product_id': 'subs_year', 'type': 'subs'}}]"));

        Result<?> result = productPage();
        assertTrue(result.toString(), result instanceof Result.Success);
        List<?> products = ((ProductPage.Interactive) ((Result.Success<?>) result).getData()).getProducts();
        assertEquals(2, products.size());
        // The page keeps the server's order, so index 0 is p-songs with seq 1.
        Product.Interactive songs = (Product.Interactive) products.get(0);
        assertEquals("All songs", songs.getTitle());
        assertEquals("₩5,900", songs.getSaleDetail().getPrice());
        // a product the market does not sell has no price
        assertNull(((Product.Interactive) products.get(1)).getSaleDetail());
        // The request received last is the product page request just made.
        LocalServer.Request asked = LocalServer.received().get(LocalServer.received().size() - 1);
        Uri query = asked.queryParameters();
        assertEquals("/api/v3/products", asked.path);
        assertEquals(pkg, query.getQueryParameter("app_identifier"));
        // The current market GOOGLE_PLAY is sent as "googlemarket".
        assertEquals("googlemarket", query.getQueryParameter("market"));
        assertEquals("live", query.getQueryParameter("status"));

        // the server has no page for the app (404)
        MembershipServer.products.clear();
        result = productPage();
        // The client turns the 404 into State.ServerError instead of throwing.
        assertEquals(State.ServerError, ((Result.Error) result).getError());

        // the server is down while a purchase waits to be registered
        PlayBillingService.own("nc_all_songs");
        LocalServer.stop();
        // With the server stopped, registration fails and sync reports Result.Error. The purchase
        // that was not registered does not appear among the client's owned SKUs.
        assertTrue(sync() instanceof Result.Error);
        assertTrue(SSHelpers.helper.client.getOwnedSkus().isEmpty());
    }
}
