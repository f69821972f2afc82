/*
 * Runs MoreAppsActivity against a page served by WebPages that lists two example apps. The page
 * address goes into the app's metadata under MoreAppsView.URL_KEY. The test reads the served HTML,
 * extracts each button's bridge call, and replays it into the DWebView's _dsbridge interface as
 * the page would. It checks that an app button opens the store, that returning without an install
 * tells the page nothing, and that returning after an install answers the page once. It also
 * checks that close finishes the screen with RESULT_NONE.
 */
package kr.co.sysavan.moreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.sysavan.Idle;
import stubs.LocalServer;
import stubs.WebPages;
import wendu.dsbridge.clone.DWebView;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String page;

    @Before
    public void serveThePage() throws Exception {
        // Stops any server left running before WebPages starts a fresh one.
        LocalServer.stop();
        WebPages.apps.clear();
        WebPages.apps.put("com.example.puzzle", "Puzzle");
        WebPages.apps.put("com.example.songs", "Songs");
        page = WebPages.start() + "moreapps";
        Bundle metaData = new Bundle();
        metaData.putString(MoreAppsView.URL_KEY, page);
        // The activity takes the page address from application metadata, so the metadata must be
        // in place before setup.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** The page's buttons: what each one calls through the bridge, by its first argument's package (or method). */
    private static Map<String, String[]> buttons(String html) {
        Map<String, String[]> calls = new LinkedHashMap<>();
        // Matches markup of the form ds("method", argument)' where group 1 is the method and group
        // 2 the raw argument text.
        Matcher m = Pattern.compile("ds\\(\"([^\"]+)\", (.*?)\\)'").matcher(html);
        while (m.find()) {
            // A null argument is keyed by its method, as for close and _dsb.dsinit. Otherwise the
            // package field of the JSON argument is the key, so {"package":"com.example.songs"}
            // gives com.example.songs.
            String key = m.group(2).equals("null") ? m.group(1) : m.group(2).replaceAll(".*\"package\":\"([^\"]+)\".*", "$1");
            // The argument is wrapped as {"data": ...}, the form the bridge call takes.
            calls.put(key, new String[] {m.group(1), "{\"data\":" + m.group(2) + "}"});
        }
        return calls;
    }

    private static void click(DWebView webView, String[] call) throws Exception {
        ((DWebView.Bridge) shadowOf(webView).getJavascriptInterface("_dsbridge")).call(call[0], call[1]);
        // Idling lets work posted by the call, such as starting an activity or evaluating script,
        // run before the checks.
        Idle.until(() -> true);
    }

    @Test
    public void anInstalledAppIsToldToThePageOnReturnAndCloseEndsTheScreen() throws Exception {
        ActivityController<MoreAppsActivity> controller = Robolectric.buildActivity(MoreAppsActivity.class).setup();
        Activity activity = controller.get();
        MoreAppsView view = (MoreAppsView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        DWebView webView = (DWebView) view.webContainer.view;
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String[]> buttons = buttons(html);
        // The init call is replayed before any app button so the bridge is set up first.
        click(webView, buttons.get("_dsb.dsinit"));

        // the store opens; back without installing: the page is told nothing
        click(webView, buttons.get("com.example.puzzle"));
        assertEquals("market://details?id=com.example.puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
        controller.pause().resume();
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        // pendingInstall is cleared on return even though the app is still absent.
        assertNull(view.pendingInstall);

        // the second time the app gets installed: on return the page hears of it, once
        click(webView, buttons.get("com.example.puzzle"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The second click sets pendingInstall again. The install happens while away, so the
        // resume finds the package.
        controller.pause().resume();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        Matcher call = Pattern.compile("window\\._handleMessageFromNative\\((.*)\\)").matcher(js);
        assertTrue(js, call.matches());
        JSONObject info = new JSONObject(call.group(1));
        // callbackId 1 ties the answer to the page's waiting call. data is a JSON array text whose
        // first entry names the package.
        assertEquals(1, info.getInt("callbackId"));
        assertEquals("com.example.puzzle", new JSONArray(info.getString("data")).getJSONObject(0).getString("package"));
        assertNull(view.pendingInstall);

        click(webView, buttons.get("close"));
        assertTrue(activity.isFinishing());
        assertEquals(MoreAppsActivity.RESULT_NONE, shadowOf(activity).getResultCode());
    }
}
