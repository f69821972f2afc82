/*
 * Tests the patcher bridge against a local fake patch server whose URL is set in the app's
 * meta-data. initPatcher fetches the file list, compares each file's md5 with the local copy,
 * downloads what differs, deletes listed removals and reports progress to the game, ending with
 * onPatchComplete. Other tests cover a list answered without content, a server that is down, a
 * newer app version leading to the market, Unity mode where a handler receives the events instead
 * of native callbacks, and event popups shown over the activity.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import kr.co.sysavan.sspatcher.FileHelper;
import kr.co.sysavan.sspatcher.SmartPatcher;
import stubs.LocalServer;
import stubs.NativeCalls;
import stubs.PatchServer;

@RunWith(RobolectricTestRunner.class)
public class SSGamePatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private String base;

    @Before
    public void setUp() throws Exception {
        NativeCalls.clear();
        PatchServer.reset();
        base = PatchServer.start();
        pointThePatcherAt(base);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SSGamePatcher.setApplication(app);
        SSGamePatcher.setActivity(activity);
        SSGamePatcher.setQueueMessage(Runnable::run);
        // Unity mode and start-without-version-info are set back to false in each test, since the
        // setters keep static state and some tests turn them on.
        SSGamePatcher.setUnityMode(false);
        SSGamePatcher.setStartWithoutVersionInfo(false);
    }

    /**
     * The patcher reads its server URL from the application's meta-data, which this writes
     * straight into the package info.
     */
    private void pointThePatcherAt(String url) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString(SmartPatcher.SERVER_URL_KEY, url);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /**
     * Paths of every request the local server received, in order.
     */
    private static List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (LocalServer.Request r : LocalServer.received()) {
            paths.add(r.path);
        }
        return paths;
    }

    @Test
    public void patchFilesAreCheckedDownloadedAndReported() throws Exception {
        PatchServer.App server = PatchServer.app("cms1", "app1");
        server.files.put("a.txt", "alpha".getBytes(StandardCharsets.UTF_8));
        server.files.put("b.txt", "beta".getBytes(StandardCharsets.UTF_8));
        server.removals.add("old.txt");
        FileHelper.writeText(FileHelper.getPrivateLocalFile("files_cms1_app1_b.txt"), "beta");
        File old = FileHelper.getPrivateLocalFile("old.txt");
        // old.txt is on the server's removal list and must be gone after the run.
        FileHelper.writeText(old, "old");

        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.nativeCall("onPatchComplete", 1);

        // A first run reports a fresh install exactly once.
        assertEquals(1, Idle.count("onFirstTimeAppInstall"));
        String list = (String) Idle.nativeCall("onCheckToBeUpdatedFile", 1).args.get(0);
        assertTrue(list.contains("a.txt") && list.contains("b.txt"));
        // Progress goes 0/2, 1/2, 2/2 over the two files in the checked list.
        assertEquals(List.of(0, 2), Idle.nativeCall("onNotiDownloadStatus", 1).args);
        assertEquals(List.of(1, 2), Idle.nativeCall("onNotiDownloadStatus", 2).args);
        assertEquals(List.of(2, 2), Idle.nativeCall("onNotiDownloadStatus", 3).args);
        String urlA = base + "/files/cms1/app1/a.txt";
        // A URL under /files/cms1/app1/ maps to the local name files_cms1_app1_a.txt.
        assertEquals("files_cms1_app1_a.txt", SSGamePatcher.convertUrlToLocalPath(urlA));
        assertTrue(SSGamePatcher.isPatchFileExist(urlA));
        assertEquals("alpha", SSGamePatcher.getTextDataFromUrl(urlA));
        assertEquals(PatchServer.md5("alpha".getBytes(StandardCharsets.UTF_8)), SSGamePatcher.calcMD5(SSGamePatcher.getPatchFilePath(urlA)));
        assertFalse(old.exists());
        assertTrue(paths().contains("/files/cms1/app1/a.txt"));
        // b.txt, whose local copy matched, was never requested.
        assertFalse(paths().contains("/files/cms1/app1/b.txt"));

        // the next start takes the cached list, whose md5 matches, and has nothing to fetch
        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.nativeCall("onPatchComplete", 2);
        // Still a single request under /list/, so the second start used the cached list, and no
        // second fresh-install report.
        assertEquals(1, paths().stream().filter(p -> p.startsWith("/list/")).count());
        assertEquals(1, Idle.count("onFirstTimeAppInstall"));
        assertTrue(SSGamePatcher.getListConfig().contains("a.txt"));

        // a newer list is downloaded; the list of the last check stays the previous one
        server.files.put("c.txt", "gamma".getBytes(StandardCharsets.UTF_8));
        // With c.txt added the list is downloaded again, yet getListConfig still gives the list as
        // of the previous check, without c.txt.
        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.nativeCall("onPatchComplete", 3);
        assertTrue(SSGamePatcher.getListConfig().contains("a.txt"));
        assertFalse(SSGamePatcher.getListConfig().contains("c.txt"));
    }

    @Test
    public void aListAnsweredWithoutContentEndsThePatch() throws Exception {
        // A 204 with an empty body for the list ends the run with onPatchComplete and no file
        // check.
        LocalServer.route("/list/", r -> LocalServer.Response.text(204, ""));
        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.nativeCall("onPatchComplete", 1);
        assertEquals(0, Idle.count("onCheckToBeUpdatedFile"));
    }

    @Test
    public void withTheServerDownTheGameStartsOnlyWithoutVersionInfo() throws Exception {
        // After the reset the server no longer answers, and the setting lets the game start
        // anyway.
        PatchServer.reset();
        SSGamePatcher.setStartWithoutVersionInfo(true);
        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.nativeCall("onPatchComplete", 1);

        SSGamePatcher.setStartWithoutVersionInfo(false);
        SSGamePatcher.initPatcher("cms1", "app1");
        // Without that setting the failure shows an alert dialog, and onPatchComplete is not sent
        // a second time.
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, Idle.count("onPatchComplete"));
    }

    @Test
    public void aNewerVersionLeadsToTheMarket() throws Exception {
        // Server version 2.0 leads to a dialog whose positive button opens the market and
        // completes the patch.
        PatchServer.app("cms1", "app1").version = "2.0";
        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.nativeCall("onPatchComplete", 1);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market intent names this package; anything after the first & is left out of the
        // check.
        assertEquals("market://details?id=" + app.getPackageName(), market.getData().toString().split("&")[0]);
    }

    @Test
    public void unityModeDrivesTheDownloadThroughItsHandler() throws Exception {
        PatchServer.App server = PatchServer.app("cms1", "app1");
        server.files.put("u.txt", "unity".getBytes(StandardCharsets.UTF_8));
        server.version = "2.0";
        List<String> calls = new ArrayList<>();
        SSGamePatcher.setUnityMode(true);
        SSGamePatcher.setStartWithoutVersionInfo(true);
        // The handler receives the events in place of native callbacks; its check hook hands the
        // list back through resumeCheckToBeUpdatedFile so the download goes on.
        SSGamePatcher.setUnityHandler(new SSGamePatcher.SSGamePatcherUnityHandler() {
            @Override public void onUnityCheckToBeUpdatedFileUnity(String jsonData) {
                calls.add("check");
                SSGamePatcher.resumeCheckToBeUpdatedFile(jsonData);
            }
            @Override public void onUnityEventPopupClosed(boolean intended) { calls.add("closed"); }
            @Override public void onUnityFirstTimeAppInstall() { calls.add("first"); }
            @Override public void onUnityNotiDownloadStatus(int current, int total) { calls.add(current + "/" + total); }
            @Override public void onUnityPatchComplete() { calls.add("complete"); }
        });

        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.until(() -> calls.contains("complete"));
        // Even with version 2.0 the run completes, and the handler sees: first install, check,
        // 0/1, 1/1, complete.
        assertEquals(List.of("first", "check", "0/1", "1/1", "complete"), calls);
        assertTrue(SSGamePatcher.isPatchFileExist(base + "/files/cms1/app1/u.txt"));

        // the game resumes once more after the run ended, and is told again when it completes
        SSGamePatcher.resumeCheckToBeUpdatedFile("[]");
        // Resuming again runs the download steps once more, adding 0/1, 1/1 and complete even with
        // an empty list.
        Idle.until(() -> calls.size() == 8);
        assertEquals(List.of("0/1", "1/1", "complete"), calls.subList(5, 8));
        // In Unity mode no native callback fires at all.
        assertTrue(NativeCalls.all().isEmpty());
    }

    @Test
    public void eventPopupsShowOverTheGameAndTellItWhenClosed() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x20 PNG served as event e1 gives the popup an image.
        ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        PatchServer.App server = PatchServer.app("cms1", "app1");
        server.files.put("e1", png.toByteArray());
        server.eventLinks.put("e1", "https://event.example/e1");
        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.nativeCall("onPatchComplete", 1);
        // The event image may still be arriving after onPatchComplete, so the test waits for the
        // event_e1 file.
        Idle.until(() -> FileHelper.getPrivateLocalFile("event_e1").length() > 0);

        SSGamePatcher.showEvents();
        ViewGroup content = activity.findViewById(android.R.id.content);
        Idle.until(() -> content.getChildCount() == 1);
        ViewGroup eventLayout = (ViewGroup) content.getChildAt(0);
        // The popup is the event layout's first child; its second child is the clickable area.
        ViewGroup popup = (ViewGroup) eventLayout.getChildAt(0);
        // the clickable area covers the image as drawn
        assertEquals(popup.getLayoutParams().width, popup.getChildAt(1).getLayoutParams().width);
        assertEquals(popup.getLayoutParams().height, popup.getChildAt(1).getLayoutParams().height);
        // Tapping the image closes the popup, reports true and removes the layout from the content
        // view.
        popup.getChildAt(1).performClick();

        assertEquals(List.of(true), Idle.nativeCall("onEventPopupClosed", 1).args);
        assertEquals(0, content.getChildCount());
        // a late tap beside the closed popup does nothing
        eventLayout.performClick();
        assertEquals(1, Idle.count("onEventPopupClosed"));
        // The event link opens with the event id added as the event_id query parameter to the
        // configured URL.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("e1", link.getData().getQueryParameter("event_id"));
        assertTrue(link.getData().toString().startsWith("https://event.example/e1?"));

        // a confirmed event is not shown again
        SSGamePatcher.showEvents();
        Idle.until(() -> true);
        // After the tap, showEvents adds nothing for e1.
        assertEquals(0, content.getChildCount());
    }
}
