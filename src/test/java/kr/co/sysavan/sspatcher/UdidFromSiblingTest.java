/*
 * Checks that a fresh app adopts the ID a sibling app already holds. The test registers a package
 * that answers the kr.co.sysavan.action.SSIPDP intent and a content provider whose authority is
 * that package name plus ".ssipdp". UdidManager.getUdid must then return the provider's value and
 * also write it into the file under the app's files directory.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UdidFromSiblingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Where the ID is persisted; UdidManagerTest reads the same relative path.
     */
    private final File file = new File(context.getFilesDir(), "sysavan/.common/sspatcheruid");

    /** A sibling app's provider that holds a UDID of its own. */
    public static class SiblingProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any query with a single row: column k echoes the URI's last path segment and
         * column v always holds the same ID, so the sibling reports "sibling-udid-1234" whatever
         * key is asked for.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"k", "v"});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "sibling-udid-1234"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aSiblingAppsIdIsTakenOver() {
        ResolveInfo sibling = new ResolveInfo();
        sibling.activityInfo = new ActivityInfo();
        sibling.activityInfo.packageName = "kr.co.sysavan.sibling";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("kr.co.sysavan.action.SSIPDP"), sibling);
        ProviderInfo info = new ProviderInfo();
        // Worked example: package "kr.co.sysavan.sibling" plus ".ssipdp" gives this authority,
        // which ties the provider to the package resolved above.
        info.authority = "kr.co.sysavan.sibling.ssipdp";
        // create(info) registers the provider under that authority, so the app's content resolver
        // can reach it during getUdid.
        Robolectric.buildContentProvider(SiblingProvider.class).create(info);

        assertEquals("sibling-udid-1234", UdidManager.getUdid(context));
        assertEquals("sibling-udid-1234", FileHelper.readText(file));
    }

}
