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

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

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
import java.util.List;

import kr.co.sysavan.Idle;
import pid.AuthManager;
import pid.AuthStateStore;
import stubs.LocalServer;
import stubs.PidServer;

@RunWith(RobolectricTestRunner.class)
public class PinkfongIDSignInTest {
    private static final String SIBLING = "kr.co.sysavan.sibling";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The game's activity: it registers the login and profile launchers as it is created, as MembershipProxy does for SSGameLibActivity. */
    public static class GameActivity extends AppCompatActivity {
        PinkfongIDActivityResultLauncher$Login login;
        PinkfongIDActivityResultLauncher$ShowProfile profile;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            login = new PinkfongIDActivityResultLauncher$Login(getActivityResultRegistry());
            login.onCreate(this);
            profile = new PinkfongIDActivityResultLauncher$ShowProfile(getActivityResultRegistry());
            profile.onCreate(this);
        }
    }

    /** A sibling app's share provider: keeps what it is handed. */
    public static class SiblingProvider extends ContentProvider {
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
        PidServer.user = "pinkfong-kid";
        String base = PidServer.start();
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString(AuthManager.AUTH_URL_KEY, base + "/authorize");
        metaData.putString(AuthManager.TOKEN_URL_KEY, base + "/token");
        own.applicationInfo.metaData = metaData;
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
        Robolectric.buildContentProvider(SiblingProvider.class).create(AuthStateStore.authorityFor(SIBLING));
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The game's login launcher starts PIDManagementActivity, which starts AppAuth's activity, which opens the browser
     * (the in-app one); then `page` plays the user there. Returns what the game's launcher got.
     */
    private ActivityResult signIn(boolean signUp, boolean cancel) throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        List<ActivityResult> results = new ArrayList<>();
        AuthManager.awaitLogin(results::add);
        game.login.launcher.launch(AuthManager.createLoginIntent(game, AuthManager.createAuthRequest(signUp)));
        ShadowActivity.IntentForResult toPma = shadowOf(game).getNextStartedActivityForResult();
        PIDManagementActivity pma = start(PIDManagementActivity.class, toPma.intent).get();
        ShadowActivity.IntentForResult toAppAuth = shadowOf(pma).getNextStartedActivityForResult();
        ActivityController<AuthorizationManagementActivity> appAuth = start(AuthorizationManagementActivity.class, toAppAuth.intent);

        // the browser AppAuth picked: the in-app one, which opens the sign-in page in its web view
        Intent browse = shadowOf(appAuth.get()).getNextStartedActivity();
        assertEquals(app.getPackageName(), browse.getPackage());
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        browse.setComponent(new ComponentName(app, PIDLocalWebBrowser.class));
        PIDLocalWebBrowser browser = start(PIDLocalWebBrowser.class, browse).get();
        assertTrue(browser.isFinishing());
        Intent toImpl = shadowOf(browser).getNextStartedActivity();
        PIDLocalWebBrowser.PIDLocalWebBrowserImpl impl = start(PIDLocalWebBrowser.PIDLocalWebBrowserImpl.class, toImpl).get();
        WebView web = (WebView) ((ViewGroup) impl.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(browse.getDataString(), page);
        assertEquals(signUp, page.contains("prompt=create"));

        if (cancel) {
            // the user comes back without signing in
            appAuth.pause().stop().restart().resume();
        } else {
            // the page answers with a redirect to the app's scheme, which the web view hands to Android
            HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
            connection.setInstanceFollowRedirects(false);
            assertEquals(302, connection.getResponseCode());
            String redirect = connection.getHeaderField("Location");
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
            Intent back = shadowOf(impl).getNextStartedActivity();
            back.setComponent(new ComponentName(app, RedirectUriReceiverActivity.class));
            assertEquals(1, app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)), 0).size());
            RedirectUriReceiverActivity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class, back).create().get();
            appAuth.newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        }
        assertTrue(appAuth.get().isFinishing());
        shadowOf(pma).receiveResult(toAppAuth.intent, shadowOf(appAuth.get()).getResultCode(), shadowOf(appAuth.get()).getResultIntent());
        Idle.until(pma::isFinishing);
        shadowOf(game).receiveResult(toPma.intent, shadowOf(pma).getResultCode(), shadowOf(pma).getResultIntent());
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void signInRunsTheCodeFlowAndKeepsTheTokenAndHandsItToTrustedSiblings() throws Exception {
        installSibling("cafe01");
        assertFalse(sa.AuthState.isAuthorized());

        ActivityResult result = signIn(false, false);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertTrue(sa.AuthState.isAuthorized());
        assertEquals("pinkfong-kid", PidServer.tokens.get(sa.AuthState.accessToken));
        LocalServer.Request exchange = LocalServer.received().get(LocalServer.received().size() - 1);
        assertTrue(exchange.bodyText().contains("code_verifier="));
        // kept across a restart, and handed to the sibling signed with the same key
        AuthManager.currentState = null;
        assertTrue(sa.AuthState.isAuthorized());
        assertEquals(1, SiblingProvider.inserted.size());
        assertTrue(SiblingProvider.inserted.get(0).getAsString(AuthStateStore.KEY_STATE).contains(sa.AuthState.accessToken));

        // a sign-up opens the sign-up page and gives a new token
        String first = sa.AuthState.accessToken;
        assertEquals(Activity.RESULT_OK, signIn(true, false).getResultCode());
        assertTrue(sa.AuthState.isAuthorized());
        assertFalse(first.equals(sa.AuthState.accessToken));
    }

    @Test
    public void aCancelOrARefusalEndsCancelledAndKeepsNoToken() throws Exception {
        installSibling("beef02");
        assertEquals(Activity.RESULT_CANCELED, signIn(false, true).getResultCode());
        assertFalse(sa.AuthState.isAuthorized());

        PidServer.user = null;
        ActivityResult refused = signIn(false, false);
        assertEquals(Activity.RESULT_CANCELED, refused.getResultCode());
        assertEquals("access_denied", net.openid.appauth.AuthorizationException.fromIntent(refused.getData()).error);
        assertFalse(sa.AuthState.isAuthorized());
        assertEquals("", sa.AuthState.accessToken);
        // a token request was never made, and nothing went to the sibling signed with another key
        for (LocalServer.Request r : LocalServer.received()) {
            assertFalse(r.path.endsWith("/token"));
        }
        assertTrue(SiblingProvider.inserted.isEmpty());

        // a token endpoint set wrong: the exchange fails, the flow ends cancelled with its error and keeps nothing
        PidServer.user = "pinkfong-kid";
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(AuthManager.TOKEN_URL_KEY, LocalServer.url() + "/nowhere/token");
        ActivityResult failed = signIn(false, false);
        assertEquals(Activity.RESULT_CANCELED, failed.getResultCode());
        assertNotNull(net.openid.appauth.AuthorizationException.fromIntent(failed.getData()));
        assertFalse(sa.AuthState.isAuthorized());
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
        shadowOf(app.getPackageManager()).setNameForUid(20001, SIBLING);
        shadowOf(app.getPackageManager()).setNameForUid(20002, "com.example.stranger");
        Uri uri = Uri.parse("content://" + AuthStateStore.authorityFor(app.getPackageName()) + "/keyvalue_v1");

        // a sibling hands in the state it signed in with: this app, signed in since with another token, takes it up
        assertEquals(Activity.RESULT_OK, signIn(false, false).getResultCode());
        String state = AuthStateStore.loadValues().getAsString(AuthStateStore.KEY_STATE);
        assertTrue(sa.AuthState.isAuthorized());
        String token = sa.AuthState.accessToken;
        assertEquals(Activity.RESULT_OK, signIn(false, false).getResultCode());
        assertTrue(sa.AuthState.isAuthorized());
        assertFalse(token.equals(sa.AuthState.accessToken));
        ContentValues handed = new ContentValues();
        handed.put(AuthStateStore.KEY_STATE, state);
        ShadowBinder.setCallingUid(20002);
        assertNull(app.getContentResolver().insert(uri, handed));
        assertNull(app.getContentResolver().query(uri, null, null, null, null));
        ShadowBinder.setCallingUid(20001);
        assertNotNull(app.getContentResolver().insert(uri, handed));
        Idle.until(() -> sa.AuthState.isAuthorized() && token.equals(sa.AuthState.accessToken));

        // and the sibling reads it back; another path gives nothing
        try (Cursor rows = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals(AuthStateStore.KEY_STATE, rows.getString(0));
            assertEquals(state, rows.getString(1));
        }
        assertNull(app.getContentResolver().query(Uri.withAppendedPath(uri, "other"), null, null, null, null));
    }

    @Test
    public void theProfileLauncherGetsTempFailsCancelAndReadsTheStateAgain() throws Exception {
        assertEquals(Activity.RESULT_OK, signIn(false, false).getResultCode());
        assertTrue(sa.AuthState.isAuthorized());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // the state is signed out behind the app's back (as on the profile page); the profile's result reads it again
        app.getSharedPreferences("pid_auth_state", 0).edit().clear().commit();
        game.profile.launcher.launch(new Intent(game, Utils$TempFailAcitivty.class));
        ShadowActivity.IntentForResult toFail = shadowOf(game).getNextStartedActivityForResult();
        Utils$TempFailAcitivty fail = start(Utils$TempFailAcitivty.class, toFail.intent).get();
        assertTrue(fail.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fail).getResultCode());
        assertTrue(sa.AuthState.isAuthorized());
        shadowOf(game).receiveResult(toFail.intent, shadowOf(fail).getResultCode(), shadowOf(fail).getResultIntent());
        assertFalse(sa.AuthState.isAuthorized());
    }
}
