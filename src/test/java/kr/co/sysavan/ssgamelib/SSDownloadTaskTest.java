/*
 * Runs SSDownloadTask against a local file server and records every status report it sends. One
 * test downloads a file whole and checks its progress, contents and checksum. Another resumes from
 * a partial file, including from a server that ignores Range. The last cancels a slow download.
 * The server routes are set in setUp, each task is built through one helper that records statuses,
 * and waits poll those records.
 */
package kr.co.sysavan.ssgamelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import kr.co.sysavan.Idle;
import stubs.LocalServer;
import stubs.PatchServer;

@RunWith(RobolectricTestRunner.class)
public class SSDownloadTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file served: 100,000 bytes, filled from a Random seeded with 7 so each run sends the
     * same data.
     */
    private final byte[] content = new byte[100_000];
    /**
     * Filled from the task's own thread and read from the test thread, so every access holds its
     * lock.
     */
    private final List<String> statuses = new ArrayList<>();
    private String base;
    private File root;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(content);
        LocalServer.stop();
        base = LocalServer.url();
        // the file server honours Range, and /slow/ answers after half a second
        LocalServer.Route file = r -> {
            if (r.path.startsWith("/slow/")) {
                Thread.sleep(500);
            }
            String range = r.headers.get("Range");
            // Strips every non-digit, so "bytes=40000-" gives 40000; only open-ended ranges parse
            // this way.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // With a Range header it answers 206 and sends the bytes from that offset to the end,
            // otherwise 200 with the whole file.
            return new LocalServer.Response(range == null ? 200 : 206, "application/octet-stream",
                    Arrays.copyOfRange(content, from, content.length));
        };
        LocalServer.route("/files/", file);
        LocalServer.route("/slow/", file);
        // /whole/ ignores Range and always sends the whole file
        LocalServer.route("/whole/", r -> new LocalServer.Response(200, "application/octet-stream", content));
        root = new File(app.getFilesDir(), "downloads");
        root.mkdirs();
    }

    /**
     * Each task uses the same key and file name, a progress maximum of 4, and a receiver that
     * records "key status downloaded/total".
     */
    private SSDownloadTask task(String url, String checksum) {
        SSDownloadTask task = new SSDownloadTask(app, "key1", url, "movie.bin", checksum);
        task.setRootPath(root.getAbsolutePath());
        task.setProgressMax(4);
        task.setDownloadTaskReceiver((t, key, status, downloaded, total) -> {
            synchronized (statuses) {
                statuses.add(key + " " + status + " " + downloaded + "/" + total);
            }
        });
        return task;
    }

    /**
     * Returns a copy, so callers can stream over it while the download thread keeps adding
     * statuses.
     */
    private List<String> statuses() {
        synchronized (statuses) {
            return new ArrayList<>(statuses);
        }
    }

    private void waitFor(String status) throws Exception {
        // The spaces around the status keep "Done" from matching "DoneGetfileSize".
        Idle.until(() -> statuses().stream().anyMatch(s -> s.contains(" " + status + " ")));
    }

    @Test
    public void aFileIsDownloadedWholeWithItsProgressAndChecked() throws Exception {
        SSDownloadTask task = task(base + "/files/movie.bin", PatchServer.md5(content));
        task.exec();
        waitFor("Done");

        List<String> seen = statuses();
        // No file is stored yet, so the size check reports 0 of 100000 bytes before downloading.
        assertEquals("key1 DoneGetfileSize 0/100000", seen.get(0));
        // With a progress maximum of 4, a whole download reports DownloadingNow five times.
        assertEquals(5, seen.stream().filter(s -> s.contains("DownloadingNow")).count());
        assertEquals("key1 Done 100000/100000", seen.get(seen.size() - 1));
        assertArrayEquals(content, Files.readAllBytes(new File(root, "movie.bin").toPath()));
        // With nothing stored, the first request carries no Range header.
        assertNull(LocalServer.received().get(0).headers.get("Range"));
        assertEquals(SSDownloadTask.DownloadResult.Ok, task.getDownloadResult());
        assertTrue(task.isFileExist());
        assertTrue(task.isFileDownloadComplete());
        assertTrue(task.validateCheckSum(true));

        // Same file on disk, but with the checksum of one zero byte: the test expects validity,
        // the checksum and isFileExist all to report false.
        SSDownloadTask wrong = task(base + "/files/movie.bin", PatchServer.md5(new byte[1]));
        assertFalse(wrong.checkValidFile());
        assertFalse(wrong.validateCheckSum(true));
        assertFalse(wrong.isFileExist());
    }

    @Test
    public void anInterruptedDownloadResumesFromWhereTheFileEnds() throws Exception {
        // Leaves a 40,000-byte prefix, so the request asks for "bytes=40000-" and the first status
        // is 40000 of 100000.
        Files.write(new File(root, "movie.bin").toPath(), Arrays.copyOf(content, 40_000));
        SSDownloadTask task = task(base + "/files/movie.bin", PatchServer.md5(content));
        assertFalse(task.isFileDownloadComplete());
        task.exec();
        waitFor("Done");

        assertEquals("bytes=40000-", LocalServer.received().get(0).headers.get("Range"));
        assertEquals("key1 DoneGetfileSize 40000/100000", statuses().get(0));
        assertArrayEquals(content, Files.readAllBytes(new File(root, "movie.bin").toPath()));
        assertTrue(task.isFileDownloadComplete());
        assertTrue(task.checkValidFile());

        // a server that ignores the range sends the whole file, which replaces the part already stored
        Files.write(new File(root, "movie.bin").toPath(), Arrays.copyOf(content, 40_000));
        statuses.clear();
        // This route answers a range request with 200 and the full body, and the stored prefix
        // must not be kept ahead of it.
        SSDownloadTask whole = task(base + "/whole/movie.bin", PatchServer.md5(content));
        whole.exec();
        waitFor("Done");
        assertEquals("key1 Done 100000/100000", statuses().get(statuses().size() - 1));
        assertArrayEquals(content, Files.readAllBytes(new File(root, "movie.bin").toPath()));
        assertTrue(whole.validateCheckSum(false));
    }

    @Test
    public void aCancelledDownloadIsReportedCancelled() throws Exception {
        SSDownloadTask task = task(base + "/slow/movie.bin", PatchServer.md5(content));
        task.exec();
        // The slow route sleeps half a second, so cancelling after its request arrives lands while
        // the body is still pending.
        Idle.until(() -> !LocalServer.received().isEmpty());
        task.cancel();
        waitFor("Canceled");

        assertTrue(task.isCancelled());
        assertEquals(SSDownloadTask.DownloadResult.Canceled, task.getDownloadResult());
        assertFalse(statuses().stream().anyMatch(s -> s.contains(" Done ")));
        // A cancelled download does not pass the checksum check.
        assertFalse(task.validateCheckSum(false));
    }
}
