/*
 * Runs SSGameWebLog through the patcher against a local PatchServer, inspecting both the posts the
 * server receives and the weblog table that holds unsent logs. setUp points the manifest metadata
 * at the server and starts an activity before the patcher. It also runs queued messages inline and
 * waits for the patch to complete, so each test begins with logging ready. A log leaves the table
 * after a successful post, while a failed post leaves it stored. The tests also cover batching, a
 * database write lock held during an upload, and the session-time log sent when the activity
 * pauses.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import kr.co.sysavan.sspatcher.NetworkClient;
import kr.co.sysavan.sspatcher.SmartPatcher;
import kr.co.sysavan.sspatcher.SspatcherDbHelper;
import kr.co.sysavan.sspatcher.UdidManager;
import kr.co.sysavan.sspatcher.WebLogClient;
import okhttp3.ConnectionPool;
import stubs.LocalServer;
import stubs.NativeCalls;
import stubs.PatchServer;

@RunWith(RobolectricTestRunner.class)
public class SSGameWebLogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Activity> controller;

    @Before
    public void startTheLogThroughThePatcher() throws Exception {
        NativeCalls.clear();
        PatchServer.reset();
        String base = PatchServer.start();
        Bundle metaData = new Bundle();
        metaData.putString(SmartPatcher.SERVER_URL_KEY, base);
        metaData.putString(SSGamePatcher.WEBLOG_URL_KEY, base + "/log");
        // Both URLs are put into the application's metadata through the shadow package info before
        // the patcher is initialized.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // the game's activity is under way before the patcher starts
        controller = Robolectric.buildActivity(Activity.class).setup();
        SSGamePatcher.setApplication(app);
        // Runnable::run makes queued work run at once on the calling thread.
        SSGamePatcher.setQueueMessage(Runnable::run);
        SSGamePatcher.initPatcher("cms1", "app1");
        Idle.nativeCall("onPatchComplete", 1);
    }

    /**
     * Each /log request carries its batch as JSON in the data form field; this decodes every such
     * request, and a field that will not parse fails the test.
     */
    private static List<JSONObject> posted() {
        return LocalServer.received().stream().filter(r -> r.path.equals("/log")).map(r -> {
            try {
                return new JSONObject(r.formParameters().getQueryParameter("data"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).collect(Collectors.toList());
    }

    /**
     * Counts the logs still stored in the weblog table.
     */
    private int rows() {
        try (Cursor c = new SspatcherDbHelper(app).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM weblog", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void logsArePostedWithTheDeviceInfoAndKeptOnFailure() throws Exception {
        SSGameWebLog.addLogArgs("stage", "3");
        SSGameWebLog.sendLog("clear");
        // Waiting for both the post and an empty table shows the log was deleted, not only
        // uploaded.
        Idle.until(() -> posted().size() == 1 && rows() == 0);
        JSONObject data = posted().get(0);
        assertEquals("cms1", data.getString("cms_id"));
        assertEquals("app1", data.getString("app_id"));
        assertEquals("android", data.getString("os"));
        assertEquals(UdidManager.getUdid(app), data.getString("id"));
        JSONObject log = data.getJSONArray("log").getJSONObject(0);
        assertEquals("clear", log.getString("event"));
        assertEquals("3", log.getString("stage"));
        assertTrue(log.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // the answer is closed, so its connection goes back to the pool
        ConnectionPool pool = NetworkClient.getSharedHttpClient().connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());

        PatchServer.logStatus = 500;
        SSGameWebLog.sendLog("lost");
        Idle.until(() -> posted().size() == 2);
        // The short pause after the post lets the upload's outcome reach the table before the
        // count is read; one row means the failed log was kept.
        Thread.sleep(200);
        assertEquals(1, rows());
        assertEquals("lost", posted().get(1).getJSONArray("log").getJSONObject(0).getString("event"));

        CountDownLatch locked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // another connection holds the database's write lock while the upload's result is written;
        // the later logs still go out
        LocalServer.route("/log", r -> {
            new Thread(() -> {
                SQLiteDatabase db = new SspatcherDbHelper(app).getWritableDatabase();
                db.beginTransactionNonExclusive();
                locked.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
                db.endTransaction();
                db.close();
            }).start();
            locked.await();
            return LocalServer.Response.text(200, "ok");
        });
        SSGameWebLog.sendLog("first");
        Idle.until(() -> posted().size() == 3);
        // The lock stays held for four seconds while the first upload finishes; after release, a
        // later log must still be posted.
        Thread.sleep(4000);
        release.countDown();
        SSGameWebLog.sendLog("second");
        Idle.until(() -> posted().size() == 4);
    }

    @Test
    public void aBatchSizeAboveFiftyIsSentInOnePost() throws Exception {
        // Sixty logs with a batch size of 60 must arrive as one post of 60 entries and leave the
        // table empty; the size is set back to 1 afterwards because WebLogClient is a shared
        // instance.
        WebLogClient.getInstance().setBatchSize(60);
        for (int i = 0; i < 60; i++) {
            SSGameWebLog.sendLog("e" + i);
        }
        Idle.until(() -> posted().size() == 1 && rows() == 0);
        assertEquals(60, posted().get(0).getJSONArray("log").length());
        WebLogClient.getInstance().setBatchSize(1);
    }

    @Test
    public void theSessionTimeIsLoggedWhenTheGamePauses() throws Exception {
        // Moving the Robolectric clock five seconds forward before pausing makes the logged
        // session time exactly 5.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        controller.pause();
        Idle.until(() -> posted().size() == 1);
        JSONObject log = posted().get(0).getJSONArray("log").getJSONObject(0);
        assertEquals("tts", log.getString("event"));
        assertEquals(5, log.getLong("stime"));
    }
}
