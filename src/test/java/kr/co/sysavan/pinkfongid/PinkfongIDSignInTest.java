/*
 * Tests the ID sign-in flow. A MembershipProxy call goes through PIDManagementActivity and
 * AppAuth's AuthorizationManagementActivity to the in-app browser, which loads the authorize page
 * of a local PidServer. The outcome flows back up the same chain to nativeSendMembershipResult.
 * Robolectric does not launch started activities, so signIn builds each one from the intent its
 * parent queued and passes results back by hand in reverse order. setUp points the authorize and
 * token addresses at the server and gives the app a signature. installSibling adds a package with
 * a given signature, so the tests can check that auth state is shared with, and accepted from,
 * only a sibling whose signature matches.
 */
package kr.co.sysavan.pinkfongid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;


import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.sysavan.Idle;
import kr.co.sysavan.cocos2dx.common.AuthState;
import kr.co.sysavan.cocos2dx.common.MembershipProxy;
import kr.co.sysavan.ssgamelib.AppActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import pid.AuthManager;
import pid.AuthStateStore;
import stubs.LocalServer;
import stubs.NativeCalls;
import stubs.PidServer;

@RunWith(RobolectricTestRunner.class)
public class PinkfongIDSignInTest {
    private static final String SIBLING = "kr.co.sysavan.sibling";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A sibling app's share provider: keeps what it is handed. */
    public static class SiblingProvider extends ContentProvider {
        /**
         * Static so the test can read what any instance of the provider received.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The tests only insert into the sibling, so query and the other operations return
            // empty values.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        LocalServer.stop();
        // The user the server signs in. The refusal test sets it to null to make sign-in fail with
        // no token request.
        PidServer.user = "pinkfong-kid";
        String base = PidServer.start();
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString(AuthManager.AUTH_URL_KEY, base + "/authorize");
        metaData.putString(AuthManager.TOKEN_URL_KEY, base + "/token");
        own.applicationInfo.metaData = metaData;
        // The app's own signature. A sibling installed with the same string passes the share
        // checks, and one with another string does not.
        own.signatures = new Signature[]{new Signature("cafe01")};
    }

    /** Installs a sibling app signed with the given key, with its share provider and discovery activity. */
    private void installSibling(String key) {
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = SIBLING;
        sibling.applicationInfo = new ApplicationInfo();
        sibling.applicationInfo.packageName = SIBLING;
        sibling.signatures = new Signature[]{new Signature(key)};
        shadowOf(app.getPackageManager()).installPackage(sibling);
        ComponentName filter = new ComponentName(SIBLING, SIBLING + ".FilterActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(filter);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(filter, new IntentFilter(AuthStateStore.ACTION_SHARE));
        // The provider is registered under the authority AuthStateStore derives for the sibling's
        // package, which is where shared state is written.
        Robolectric.buildContentProvider(SiblingProvider.class).create(AuthStateStore.authorityFor(SIBLING));
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Guards that each queued intent targets the expected activity before that activity is
        // built by hand.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The game calls signIn or signUp: its activity's login launcher starts PIDManagementActivity, which starts AppAuth's
     * activity, which opens the browser (the in-app one); then `page` plays the user there. Returns the game's result.
     */
    private NativeCalls.Call signIn(boolean signUp, boolean cancel) throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Cleared after the game starts so the flow's result is nativeSendMembershipResult call 1.
        NativeCalls.clear();
        if (signUp) {
            MembershipProxy.signUp();
        } else {
            MembershipProxy.signIn();
        }
        // The wait covers the login launcher queuing its intent after the call returns.
        Idle.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPma = shadowOf(game).getNextStartedActivityForResult();
        PIDManagementActivity pma = start(PIDManagementActivity.class, toPma.intent).get();
        ShadowActivity.IntentForResult toAppAuth = shadowOf(pma).getNextStartedActivityForResult();
        ActivityController<AuthorizationManagementActivity> appAuth = start(AuthorizationManagementActivity.class, toAppAuth.intent);

        // the browser AppAuth picked: the in-app one, which opens the sign-in page in its web view
        Intent browse = shadowOf(appAuth.get()).getNextStartedActivity();
        // AppAuth aims its view intent at the app's own package, so the test points it explicitly
        // at PIDLocalWebBrowser.
        assertEquals(app.getPackageName(), browse.getPackage());
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        browse.setComponent(new ComponentName(app, PIDLocalWebBrowser.class));
        PIDLocalWebBrowser browser = start(PIDLocalWebBrowser.class, browse).get();
        // PIDLocalWebBrowser finishes at once and starts PIDLocalWebBrowserImpl, whose web view
        // loads the page.
        assertTrue(browser.isFinishing());
        Intent toImpl = shadowOf(browser).getNextStartedActivity();
        PIDLocalWebBrowser.PIDLocalWebBrowserImpl impl = start(PIDLocalWebBrowser.PIDLocalWebBrowserImpl.class, toImpl).get();
        WebView web = (WebView) ((ViewGroup) impl.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(browse.getDataString(), page);
        // Sign-up adds prompt=create to the authorization request, and sign-in must not.
        assertEquals(signUp, page.contains("prompt=create"));

        if (cancel) {
            // the user comes back without signing in
            appAuth.pause().stop().restart().resume();
        } else {
            // the page answers with a redirect to the app's scheme, which the web view hands to Android
            HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
            // Redirects are not followed, so the 302's Location, the app-scheme redirect, can be
            // handed to the web view client.
            connection.setInstanceFollowRedirects(false);
            assertEquals(302, connection.getResponseCode());
            String redirect = connection.getHeaderField("Location");
            // The client must take over the app-scheme address rather than load it. The intent it
            // starts is routed to AppAuth's redirect receiver.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
            Intent back = shadowOf(impl).getNextStartedActivity();
            back.setComponent(new ComponentName(app, RedirectUriReceiverActivity.class));
            // Exactly one activity in the app handles the redirect address, so routing it to the
            // receiver is unambiguous.
            assertEquals(1, app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)), 0).size());
            RedirectUriReceiverActivity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class, back).create().get();
            // The receiver forwards to AppAuth's activity as a new intent, and resuming that
            // activity completes the flow.
            appAuth.newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        }
        assertTrue(appAuth.get().isFinishing());
        // Results pass back in reverse order: from AppAuth to PIDManagementActivity, then from
        // PIDManagementActivity to the game, which reports to native code.
        shadowOf(pma).receiveResult(toAppAuth.intent, shadowOf(appAuth.get()).getResultCode(), shadowOf(appAuth.get()).getResultIntent());
        // The wait covers PIDManagementActivity finishing after receiveResult returns.
        Idle.until(pma::isFinishing);
        shadowOf(game).receiveResult(toPma.intent, shadowOf(pma).getResultCode(), shadowOf(pma).getResultIntent());
        return Idle.nativeCall("nativeSendMembershipResult", 1);
    }

    @Test
    public void signInRunsTheCodeFlowAndKeepsTheTokenAndHandsItToTrustedSiblings() throws Exception {
        installSibling("cafe01");
        assertFalse(AuthState.isAuthorized());

        NativeCalls.Call result = signIn(false, false);
        assertTrue(AuthState.isAuthorized());
        // The arguments are a request code, the token and a success flag. The tests show code 3
        // for sign-in, 2 for sign-up, 1 for a check, 4 for sign-out and 5 for the profile page.
        assertEquals(Arrays.asList(3, AuthState.accessToken, true), result.args);
        // The server maps each token it issued to its user, so the kept token is one it gave to
        // the signed-in user.
        assertEquals("pinkfong-kid", PidServer.tokens.get(AuthState.accessToken));
        LocalServer.Request exchange = LocalServer.received().get(LocalServer.received().size() - 1);
        // The last request is the token exchange, and its code_verifier field shows the PKCE
        // verifier is sent.
        assertTrue(exchange.bodyText().contains("code_verifier="));
        // kept across a restart, and handed to the sibling signed with the same key
        AuthManager.currentState = null;
        MembershipProxy.checkAuthorized();
        assertEquals(Arrays.asList(1, AuthState.accessToken, true), Idle.nativeCall("nativeSendMembershipResult", 2).args);
        // The check hands the state, which contains the token, to the matching sibling exactly
        // once.
        assertEquals(1, SiblingProvider.inserted.size());
        assertTrue(SiblingProvider.inserted.get(0).getAsString(AuthStateStore.KEY_STATE).contains(AuthState.accessToken));

        // a sign-up opens the sign-up page and gives a new token
        String first = AuthState.accessToken;
        NativeCalls.Call signedUp = signIn(true, false);
        assertEquals(Arrays.asList(2, AuthState.accessToken, true), signedUp.args);
        assertFalse(first.equals(AuthState.accessToken));

        // signing out: the game is told, and a check finds no sign-in
        MembershipProxy.signOut();
        // Index 2 because the sign-up's signIn call cleared the record. Sign-out reports 4 with an
        // empty token.
        assertEquals(Arrays.asList(4, "", true), Idle.nativeCall("nativeSendMembershipResult", 2).args);
        MembershipProxy.checkAuthorized();
        assertEquals(Arrays.asList(1, "", true), Idle.nativeCall("nativeSendMembershipResult", 3).args);
    }

    @Test
    public void aCancelOrARefusalEndsCancelledAndKeepsNoToken() throws Exception {
        installSibling("beef02");
        // A cancel reports code 3, no token, and false.
        assertEquals(Arrays.asList(3, "", false), signIn(false, true).args);
        assertFalse(AuthState.isAuthorized());

        // With a null user the server refuses, and the flow ends with the same cancelled result.
        PidServer.user = null;
        assertEquals(Arrays.asList(3, "", false), signIn(false, false).args);
        assertFalse(AuthState.isAuthorized());
        // a token request was never made, and nothing went to the sibling signed with another key
        for (LocalServer.Request r : LocalServer.received()) {
            // No request path ends in /token, so neither flow reached the exchange.
            assertFalse(r.path.endsWith("/token"));
        }
        assertTrue(SiblingProvider.inserted.isEmpty());

        // a token endpoint set wrong: the exchange fails, the flow ends cancelled and keeps nothing
        PidServer.user = "pinkfong-kid";
        // The token address now points at a path the server does not answer properly, so the
        // exchange after the redirect fails.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(AuthManager.TOKEN_URL_KEY, LocalServer.url() + "/nowhere/token");
        assertEquals(Arrays.asList(2, "", false), signIn(true, false).args);
        assertFalse(AuthState.isAuthorized());
        // loadValues is empty, so nothing was stored.
        assertTrue(AuthStateStore.loadValues().size() == 0);
    }

    @Test
    public void theShareProviderServesAndTakesTheStateOnlyForTrustedSiblings() throws Exception {
        installSibling("cafe01");
        PackageInfo stranger = new PackageInfo();
        stranger.packageName = "com.example.stranger";
        stranger.applicationInfo = new ApplicationInfo();
        stranger.signatures = new Signature[]{new Signature("0bad")};
        shadowOf(app.getPackageManager()).installPackage(stranger);
        // The provider sees callers by uid. Here 20001 maps to the trusted sibling and 20002 to
        // the stranger with a different signature.
        shadowOf(app.getPackageManager()).setNameForUid(20001, SIBLING);
        shadowOf(app.getPackageManager()).setNameForUid(20002, "com.example.stranger");
        // The app's own share provider, under the authority derived for its package, at path
        // keyvalue_v1.
        Uri uri = Uri.parse("content://" + AuthStateStore.authorityFor(app.getPackageName()) + "/keyvalue_v1");

        // a sibling hands in the state it signed in with: this app, signed in since with another token, takes it up
        signIn(false, false);
        // The state saved by the first sign-in, kept before the second sign-in replaces the token.
        String state = AuthStateStore.loadValues().getAsString(AuthStateStore.KEY_STATE);
        assertTrue(AuthState.isAuthorized());
        String token = AuthState.accessToken;
        signIn(false, false);
        assertTrue(AuthState.isAuthorized());
        assertFalse(token.equals(AuthState.accessToken));
        ContentValues handed = new ContentValues();
        handed.put(AuthStateStore.KEY_STATE, state);
        ShadowBinder.setCallingUid(20002);
        // The stranger's insert and query both return null.
        assertNull(app.getContentResolver().insert(uri, handed));
        assertNull(app.getContentResolver().query(uri, null, null, null, null));
        ShadowBinder.setCallingUid(20001);
        assertNotNull(app.getContentResolver().insert(uri, handed));
        // the app takes it up and tells the game
        assertEquals(Arrays.asList(1, token, true), Idle.nativeCall("nativeSendMembershipResult", 2).args);

        // and the sibling reads it back; another path gives nothing
        try (Cursor rows = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(rows.moveToFirst());
            // Rows are key-value pairs: column 0 holds the key and column 1 the state text.
            assertEquals(AuthStateStore.KEY_STATE, rows.getString(0));
            assertEquals(state, rows.getString(1));
        }
        // Only the keyvalue_v1 path is served.
        assertNull(app.getContentResolver().query(Uri.withAppendedPath(uri, "other"), null, null, null, null));
    }

    @Test
    public void myInfoShowsTheProfilePageAndTellsTheStateAfterIt() throws Exception {
        signIn(false, false);
        // The game activity is the one signIn created, reached through
        // Cocos2dxActivity.getActivity.
        AppActivity game = (AppActivity) Cocos2dxActivity.getActivity();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(AuthManager.PROFILE_URL_KEY, LocalServer.url() + "/pid/profile");
        MembershipProxy.myInfo();
        Idle.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPage = shadowOf(game).getNextStartedActivityForResult();
        // myInfo opens the profile address from metadata in PIDLocalWebBrowser for a result.
        assertEquals(LocalServer.url() + "/pid/profile", toPage.intent.getDataString());
        PIDLocalWebBrowser page = start(PIDLocalWebBrowser.class, toPage.intent).get();
        // the user signs out on the profile page: the page's result reads the state again
        app.getSharedPreferences("pid_auth_state", 0).edit().clear().commit();
        shadowOf(game).receiveResult(toPage.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(Arrays.asList(5, "", false), Idle.nativeCall("nativeSendMembershipResult", 2).args);

        // the helper screen the ID SDK falls back on answers cancelled at once
        Utils$TempFailAcitivty fail = Robolectric.buildActivity(Utils$TempFailAcitivty.class).setup().get();
        // Utils$TempFailAcitivty finishes as soon as it is set up, with RESULT_CANCELED.
        assertTrue(fail.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fail).getResultCode());
    }
}
