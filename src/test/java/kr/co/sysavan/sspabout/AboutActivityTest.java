/*
 * Tests the about screen against a stub patch server and a local page server. Setup puts the
 * server and weblog URLs into the app's metadata and runs patcher init until native code hears
 * onPatchComplete. The first test switches tabs, checks each page, title image and weblog event,
 * turns to landscape, and taps the page's mail, call and text links with and without apps to
 * handle them. The second checks that without a network a toast is shown and no page loads. The
 * helpers loaded, image and tapLinks are also used by AboutParentActivityTest.
 */
package kr.co.sysavan.sspabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.sysavan.Idle;
import kr.co.sysavan.SSGamePatcher;
import kr.co.sysavan.ssgamelib.R;
import kr.co.sysavan.sspatcher.SmartPatcher;
import kr.co.sysavan.sspatcher.SspatcherDbHelper;
import stubs.LocalServer;
import stubs.NativeCalls;
import stubs.PatchServer;
import stubs.WebPages;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String pages;

    @Before
    public void serveThePagesAndTheLog() throws Exception {
        NativeCalls.clear();
        PatchServer.reset();
        String base = PatchServer.start();
        pages = WebPages.start();
        Bundle metaData = new Bundle();
        metaData.putString(SmartPatcher.SERVER_URL_KEY, base);
        metaData.putString(SSGamePatcher.WEBLOG_URL_KEY, base + "/log");
        // The patcher reads these keys from the application info's metadata, so they are set on
        // the shadow package info before init.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        SSGamePatcher.setApplication(app);
        // Queued messages run on the calling thread, so patcher callbacks happen inside the calls
        // that cause them.
        SSGamePatcher.setQueueMessage(Runnable::run);
        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.nativeCall("onPatchComplete", 1);
    }

    /**
     * Collects the event names of every request to /log, in the order received; each body's data
     * form field is JSON holding a log array.
     */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (LocalServer.Request r : LocalServer.received()) {
            if (r.path.equals("/log")) {
                try {
                    JSONArray log = new JSONObject(r.formParameters().getQueryParameter("data")).getJSONArray("log");
                    for (int i = 0; i < log.length(); i++) {
                        events.add(log.getJSONObject(i).getString("event"));
                    }
                } catch (Exception e) {
                    // A log body that does not parse fails the test instead of being skipped.
                    throw new AssertionError(e);
                }
            }
        }
        return events;
    }

    /**
     * Counts weblog rows still stored locally; zero means every event has been sent.
     */
    private int unsent() {
        SQLiteDatabase db = new SspatcherDbHelper(app).getReadableDatabase();
        // The try block closes both the cursor and the database.
        try (db; Cursor c = db.rawQuery("SELECT COUNT(*) FROM weblog", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(Ids.webView)).getLastLoadedUrl();
    }

    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The page's links other than http(s), as a user taps them: the intents they start. */
    static List<Intent> tapLinks(Activity activity) throws Exception {
        String html;
        // The web view only records which URL it loaded, so the page's HTML is fetched again from
        // the server to find its links.
        try (InputStream in = new URL(loaded(activity)).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        WebView webView = activity.findViewById(Ids.webView);
        List<Intent> started = new ArrayList<>();
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (link.find()) {
            // Every href on the page must be caught by the client; when no app handles it nothing
            // is started and null is added.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
            started.add(shadowOf(activity).getNextStartedActivity());
        }
        // An https link is not caught and stays in the web view.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.studio.example/"));
        return started;
    }

    @Test
    public void tabsLoadTheirPagesAndLogLinksCarryTheDeviceInfo() throws Exception {
        Intent intent = new Intent(app, AboutActivity.class);
        for (String tab : new String[] {"recommend", "notice", "staff", "ssbooks"}) {
            // Each tab's page comes from an extra named after the tab with "_url" appended.
            intent.putExtra(tab + "_url", pages + tab);
        }
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        AboutActivity activity = controller.get();
        // The notice tab is the one loaded first.
        assertEquals(pages + "notice", loaded(activity));

        View portraitBar = activity.findViewById(Ids.bottomLayoutPort);
        assertEquals(View.VISIBLE, portraitBar.getVisibility());
        portraitBar.findViewById(Ids.staffTab).performClick();
        assertEquals(pages + "staff", loaded(activity));
        assertEquals(Drawables.titleStaff, image(activity, Ids.titleImage));
        // Waits until exactly one staff event has been posted and nothing is left in the local
        // queue.
        Idle.until(() -> events().equals(List.of("ab_staff")) && unsent() == 0);
        portraitBar.findViewById(Ids.recommendTab).performClick();
        assertEquals(pages + "recommend", loaded(activity));
        Idle.until(() -> events().equals(List.of("ab_staff", "ab_recommend")));

        // turned to landscape, the other bar shows the same tab selected
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        View landscapeBar = activity.findViewById(Ids.bottomLayout);
        assertEquals(View.VISIBLE, landscapeBar.getVisibility());
        assertTrue(landscapeBar.findViewById(Ids.recommendTab).isSelected());

        List<Intent> started = tapLinks(activity);
        // The mail and text links start ACTION_SENDTO, the call link ACTION_DIAL.
        assertEquals(List.of(Intent.ACTION_SENDTO, Intent.ACTION_DIAL, Intent.ACTION_SENDTO),
                List.of(started.get(0).getAction(), started.get(1).getAction(), started.get(2).getAction()));
        assertEquals("mailto:help@studio.example?subject=About", started.get(0).getDataString());
        String info = started.get(0).getStringExtra(Intent.EXTRA_TEXT);
        // The device info starts with the package name and version 1.0, then the model.
        assertTrue(info, info.startsWith("PkgName: " + app.getPackageName() + "(1.0)\nModel: "));
        // (?s) lets .* span lines; the text must end with internal and external storage numbers
        // and two newlines.
        assertTrue(info, info.matches("(?s).*Storage: int: \\d+/\\d+ ext: \\d+/\\d+\n\n"));
        assertEquals("tel:+8220000000", started.get(1).getDataString());
        assertEquals("sms:+8220000001", started.get(2).getDataString());
        // a device without an app for mail, calls or texts: the links open nothing and the page stays
        shadowOf(app).checkActivities(true);
        assertTrue(tapLinks(activity).stream().allMatch(Objects::isNull));
        assertFalse(activity.isFinishing());

        activity.findViewById(Ids.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutANetworkItSaysSoAndLoadsNothing() {
        // With no active network the activity is expected to show a toast and skip loading.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, AboutActivity.class).putExtra("notice_url", pages + "notice");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.ssp_about_network_unavailable), ShadowToast.getTextOfLatestToast());
        // Null means the web view never loaded any URL.
        assertNull(loaded(activity));
    }
}
