/*
 * Drives the player-service bridge against a local fake player server. Each test points the API
 * URL in the app's meta-data at that server, runs queued messages inline and logs out first. It
 * then calls the bridge and checks the native callbacks it fires, the form bodies the server
 * received and the SSApiPreference values kept between calls. The tests cover realm, Facebook and
 * Kakao registration, per-key meta with its local copy, counters, events and Kakao payments, and
 * the offline path, where every call answers failure without sending a request.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kr.co.sysavan.sspatcher.NetworkClient;
import kr.co.sysavan.sspatcher.SSApi;
import okhttp3.FormBody;
import okhttp3.Request;
import stubs.LocalServer;
import stubs.NativeCalls;
import stubs.PlayerServer;

@RunWith(RobolectricTestRunner.class)
public class SSGameIServiceAPITest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base URL of the fake server, set anew for each test.
     */
    private String base;

    /**
     * The server is started before its URL goes into the meta-data, and playerLogout runs last so
     * each test starts logged out.
     */
    @Before
    public void setUp() throws Exception {
        NativeCalls.clear();
        PlayerServer.reset();
        base = PlayerServer.start();
        Bundle metaData = new Bundle();
        metaData.putString(SSApi.API_URL_KEY, base);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        SSGameIServiceAPI.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Runnable::run runs each queued message at once on the posting thread, so callbacks
        // follow their calls without a separate message loop.
        SSGameIServiceAPI.setQueueMessage(Runnable::run);
        SSGameIServiceAPI.playerLogout();
    }

    /**
     * The preferences file where the bridge keeps the device id, the keys and the platform user
     * ids.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("SSApiPreference", Context.MODE_PRIVATE);
    }

    /**
     * Most recent request the fake server received; throws an index error if none arrived.
     */
    private static LocalServer.Request lastRequest() {
        List<LocalServer.Request> all = LocalServer.received();
        return all.get(all.size() - 1);
    }

    @Test
    public void registerToRealmKeepsTheKeysAndAnswersFromThemUntilLogout() throws Exception {
        // A first registration answers (true, true) and keeps the private key the fake server
        // handed out, priv1.
        SSGameIServiceAPI.playerRegisterToRealm("realm1");
        assertEquals(List.of(true, true), Idle.nativeCall("onPlayerRegisterToRealm", 1).args);
        assertTrue(lastRequest().bodyText().contains("device_id=" + prefs().getString("SSAPI_DEVICE_ID", "?")));
        assertEquals("priv1", prefs().getString("SSAPI_PRIVATE_KEY", ""));
        assertTrue(SSGameIServiceAPI.isLoggedIn());
        assertEquals("player1", SSGameIServiceAPI.getPlayerName());

        // A second registration for the same realm answers from the kept keys: the second flag
        // turns false and no request is sent, so the server count stays at one.
        SSGameIServiceAPI.playerRegisterToRealm("realm1");
        assertEquals(List.of(true, false), Idle.nativeCall("onPlayerRegisterToRealm", 2).args);
        assertEquals(1, LocalServer.received().size());

        // Logout drops the kept public key, so the next registration goes to the server again,
        // which answers with the second flag false as well.
        SSGameIServiceAPI.playerLogout();
        assertFalse(SSGameIServiceAPI.isLoggedIn());
        assertFalse(prefs().contains("SSAPI_PUBLIC_KEY"));
        SSGameIServiceAPI.playerRegisterToRealm("realm1");
        assertEquals(List.of(true, false), Idle.nativeCall("onPlayerRegisterToRealm", 3).args);
        assertEquals(2, LocalServer.received().size());
    }

    @Test
    public void metaIsSetReadKeptEncryptedAndClearedWithTheKeptPrivateKey() throws Exception {
        // a player registered in an earlier run of the game: only the preferences hold the keys
        String body = NetworkClient.getHttpClient().newCall(new Request.Builder().url(base + "/player/register/")
                .post(new FormBody.Builder().add("realm", "realm1").add("device_id", "d1").build()).build()).execute().body().string();
        // The keys come straight from the server's register endpoint and are written with commit,
        // so the bridge finds them on its first read without registering in this run.
        JSONObject keys = new JSONObject(body);
        prefs().edit().putString("SSAPI_PUBLIC_KEY", keys.getString("public_key"))
                .putString("SSAPI_PRIVATE_KEY", keys.getString("private_key")).commit();

        // Meta calls sign with the kept private key, which the form body must carry.
        SSGameIServiceAPI.playerSetMetaByKey("best score", "10");
        assertEquals(List.of(true), Idle.nativeCall("onPlayerSetMetaByKey", 1).args);
        assertTrue(lastRequest().bodyText().contains("private_key=priv1"));
        SSGameIServiceAPI.playerGetMetaByKey("best score");
        // Reads answer a JSON object holding the requested key and its value; the local copy gives
        // the same text without a request.
        assertEquals(List.of(true, "{\"best score\":\"10\"}"), Idle.nativeCall("onPlayerGetMetaByKey", 1).args);
        assertEquals("{\"best score\":\"10\"}", SSGameIServiceAPI.playerGetLocalMetaByKey("best score"));

        // The extension call stores the key and answers with the meta named by its fourth
        // argument, or with the stored key itself when that is empty; the tag comes back
        // unchanged.
        SSGameIServiceAPI.playerSetMetaExtensionByKey("level", "3", "t1", "", "");
        assertEquals(List.of(true, "{\"level\":\"3\"}", "t1"), Idle.nativeCall("onPlayerSetMetaExtensionByKey", 1).args);
        assertEquals("{\"level\":\"3\"}", SSGameIServiceAPI.playerGetLocalMetaByKey("level"));
        SSGameIServiceAPI.playerSetMetaExtensionByKey("level", "4", "t2", "best score", "");
        assertEquals(List.of(true, "{\"best score\":\"10\"}", "t2"), Idle.nativeCall("onPlayerSetMetaExtensionByKey", 2).args);

        // After the server clears the key, a read of it returns an empty object; clearLocalMeta
        // then drops the local copy, which reads back as an empty string.
        SSGameIServiceAPI.playerClearMetaByKey("best score", "t3");
        assertEquals(List.of(true, "t3"), Idle.nativeCall("onPlayerClearMetaByKey", 1).args);
        SSGameIServiceAPI.playerGetMetaByKey("best score");
        assertEquals(List.of(true, "{}"), Idle.nativeCall("onPlayerGetMetaByKey", 2).args);
        SSGameIServiceAPI.clearLocalMeta();
        assertEquals("", SSGameIServiceAPI.playerGetLocalMetaByKey("level"));

        // a server that cannot be reached clears nothing
        PlayerServer.reset();
        // After the reset the server no longer answers, so the clear reports false and still
        // echoes the tag t4.
        SSGameIServiceAPI.playerClearMetaByKey("level", "t4");
        assertEquals(List.of(false, "t4"), Idle.nativeCall("onPlayerClearMetaByKey", 2).args);
    }

    @Test
    public void facebookAndKakaoPlayersKeepTheirIdsGiveTheirMetaAndSendPayments() throws Exception {
        // Facebook registration keeps the Facebook user id; meta set afterwards is readable by
        // that id, with the request tag added to the answer as _tag.
        SSGameIServiceAPI.playerRegisterToFacebook("realm1", "fb1", "token", "client");
        assertEquals(List.of(true, true), Idle.nativeCall("onPlayerRegisterToFacebook", 1).args);
        assertEquals("fb1", prefs().getString("SSAPI_FACEBOOK_USERID", ""));
        SSGameIServiceAPI.playerSetMetaByKey("pet", "cat");
        Idle.nativeCall("onPlayerSetMetaByKey", 1);
        SSGameIServiceAPI.playerGetMetaByFacebookId("fb1", "client", "pet", "t1");
        assertEquals(List.of(true, "{\"pet\":\"cat\",\"_tag\":\"t1\"}", "t1"), Idle.nativeCall("onPlayerGetMetaByFacebookId", 1).args);

        // Kakao registration keeps its user id the same way and sends the SDK version as sdkver.
        SSGameIServiceAPI.playerRegisterToKakao("realm1", "k1", "token", "client", "1.0");
        assertEquals(List.of(true, true), Idle.nativeCall("onPlayerRegisterToKakao", 1).args);
        assertEquals("k1", prefs().getString("SSAPI_KAKAO_USERID", ""));
        assertTrue(lastRequest().bodyText().contains("sdkver=1.0"));
        // An id the server does not know answers false with an empty object and the tag.
        SSGameIServiceAPI.playerGetMetaByKakaoId("nobody", "client", "pet", "t2");
        assertEquals(List.of(false, "{}", "t2"), Idle.nativeCall("onPlayerGetMetaByKakaoId", 1).args);

        // A payment sends the price, currency and country; the same call with the price free
        // answers false.
        SSGameIServiceAPI.sendPaymentToKakao("k1", "client", "google", "android", "1.99", "USD", "US");
        assertEquals(List.of(true), Idle.nativeCall("onSendPaymentToKakao", 1).args);
        assertTrue(lastRequest().bodyText().contains("country_iso=US"));
        SSGameIServiceAPI.sendPaymentToKakao("k1", "client", "google", "android", "free", "USD", "US");
        assertEquals(List.of(false), Idle.nativeCall("onSendPaymentToKakao", 2).args);
    }

    @Test
    public void countersAndEventsAreCountedListedAndApplied() throws Exception {
        // Passing true adds one and answers the new count; false only reads it, so after two
        // increments it answers 2.
        SSGameIServiceAPI.counter("visits today", true);
        assertEquals(List.of(true, "visits today", 1), Idle.nativeCall("onCounter", 1).args);
        SSGameIServiceAPI.counter("visits today", true);
        Idle.nativeCall("onCounter", 2);
        SSGameIServiceAPI.counter("visits today", false);
        assertEquals(List.of(true, "visits today", 2), Idle.nativeCall("onCounter", 3).args);

        // Bogota is UTC-5 with no daylight saving, so the list request carries tz_offset=-18000,
        // the offset in seconds.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        // Event 1 is set up with false and event 2 with true; the applies below show event 1 taken
        // once and event 2 taken twice.
        PlayerServer.events.put("realm1", Map.of(1, false, 2, true));
        SSGameIServiceAPI.playerRegisterToRealm("realm1");
        Idle.nativeCall("onPlayerRegisterToRealm", 1);
        // Listing with true includes event 1 before it is applied; listing with false at the end
        // leaves it out while still listing event 2.
        SSGameIServiceAPI.eventList(true);
        String events = (String) Idle.nativeCall("onEventList", 1).args.get(1);
        assertTrue(events.contains("\"id\":1") && events.contains("\"id\":2"));
        assertTrue(lastRequest().query.contains("tz_offset=-18000"));

        // The third answer value counts applications: event 1 answers 1, then fails with 0, and
        // event 2 reaches 2.
        SSGameIServiceAPI.eventApply(1);
        assertEquals(List.of(true, 1, 1), Idle.nativeCall("onEventApply", 1).args);
        SSGameIServiceAPI.eventApply(1);
        assertEquals(List.of(false, 1, 0), Idle.nativeCall("onEventApply", 2).args);
        SSGameIServiceAPI.eventApply(2);
        Idle.nativeCall("onEventApply", 3);
        SSGameIServiceAPI.eventApply(2);
        assertEquals(List.of(true, 2, 2), Idle.nativeCall("onEventApply", 4).args);
        SSGameIServiceAPI.eventList(false);
        events = (String) Idle.nativeCall("onEventList", 2).args.get(1);
        assertTrue(!events.contains("\"id\":1") && events.contains("\"id\":2"));
    }

    @Test
    public void offlineEveryCallAnswersFailureAndSendsNothing() throws Exception {
        // With no active network the bridge treats every call as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SSGameIServiceAPI.playerRegisterToRealm("realm1");
        SSGameIServiceAPI.playerRegisterToFacebook("realm1", "fb1", "token", "client");
        SSGameIServiceAPI.playerRegisterToKakao("realm1", "k1", "token", "client", "1.0");
        SSGameIServiceAPI.playerSetMetaByKey("pet", "cat");
        SSGameIServiceAPI.playerSetMetaExtensionByKey("pet", "cat", "t", "", "");
        SSGameIServiceAPI.playerGetMetaByKey("pet");
        SSGameIServiceAPI.playerClearMetaByKey("pet", "t");
        SSGameIServiceAPI.playerGetMetaByFacebookId("fb1", "client", "pet", "t");
        SSGameIServiceAPI.playerGetMetaByKakaoId("k1", "client", "pet", "t");
        SSGameIServiceAPI.sendPaymentToKakao("k1", "client", "google", "android", "1.99", "USD", "US");
        SSGameIServiceAPI.counter("visits", true);
        SSGameIServiceAPI.counter("visits", false);
        SSGameIServiceAPI.eventList(true);
        SSGameIServiceAPI.eventApply(1);

        // Fourteen calls were made and each answers once, so waiting for 14 callbacks means all
        // have answered.
        Idle.until(() -> NativeCalls.all().size() == 14);
        // The first argument of every callback is its success flag, which must be false.
        for (NativeCalls.Call call : NativeCalls.all()) {
            assertEquals(call.toString(), false, call.args.get(0));
        }
        assertFalse(SSGameIServiceAPI.isLoggedIn());
        // Nothing reached the server, and the failed registrations left the player logged out.
        assertTrue(LocalServer.received().isEmpty());
    }
}
