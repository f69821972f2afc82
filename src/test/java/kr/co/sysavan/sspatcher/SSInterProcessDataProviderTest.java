/*
 * Stores two key-value pairs through the provider object and reads them back with content queries,
 * both the whole table and one key. It also reads a file through the provider's shared-file path
 * and checks its type, and that a file elsewhere in the app's private data is refused.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SSInterProcessDataProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * The authority is the package name followed by ".ssipdp".
     */
    private final String base = "content://" + context.getPackageName() + ".ssipdp/";

    @Test
    public void keysValuesAndFilesAreServed() throws Exception {
        SSInterProcessDataProvider.INSTANCE.putValue(context, "a", "1");
        SSInterProcessDataProvider.INSTANCE.putValue(context, "b", "2");

        Map<String, String> all = new HashMap<>();
        // A query on the table returns every pair, the key in column 0 and the value in column 1.
        try (Cursor cursor = resolver.query(Uri.parse(base + "ss_keyvalue_v1"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                all.put(cursor.getString(0), cursor.getString(1));
            }
        }
        assertEquals("1", all.get("a"));
        assertEquals("2", all.get("b"));
        // Adding a key to the path returns just that pair.
        try (Cursor cursor = resolver.query(Uri.parse(base + "ss_keyvalue_v1/b"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("b", cursor.getString(0));
            assertEquals("2", cursor.getString(1));
        }

        File shared = new File(context.getFilesDir(), "shared.txt");
        FileHelper.writeText(shared, "hello");
        // the type comes from the file's extension, though the app's folder has dots in its name
        assertTrue(shared.getAbsolutePath().contains(context.getPackageName()));
        // A shared file's URI is the shared-file path followed by the file's absolute path.
        assertEquals("text/plain", resolver.getType(Uri.parse(base + "ss_sharedfile_v1" + shared.getAbsolutePath())));
        ParcelFileDescriptor fd = resolver.openFileDescriptor(Uri.parse(base + "ss_sharedfile_v1" + shared.getAbsolutePath()), "r");
        try (FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // only the app's own files are shared, not its other private data
        File other = new File(context.getDataDir(), "other.txt");
        FileHelper.writeText(other, "private");
        // A file in the data directory, outside the files directory, is refused with
        // FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(Uri.parse(base + "ss_sharedfile_v1" + other.getAbsolutePath()), "r"));
    }
}
