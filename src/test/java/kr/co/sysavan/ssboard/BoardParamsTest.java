/*
 * Checks that BoardParams.buildUrl appends the boardset and board uids as path segments of a base
 * URL and sends the title, player key, OS name, OS version and app version as query values. The
 * boardset uid " bs1 " appears trimmed in the path. A URL given with setUrl replaces the default
 * base, and enableWriteMode adds a trailing write segment.
 */
package kr.co.sysavan.ssboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardParamsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theForumUrlHasTheBoardPathAndTheOtherValuesAsItsQuery() {
        BoardParams params = new BoardParams().setBoardsetUid(" bs1 ").setBoardUid("b2").setPlayerKey("pk")
                .setTitle("My title & more").setAppId("app1");
        Uri url = Uri.parse(params.buildUrl(context));
        // Clearing the query leaves only the base and the path, which is all this assertion
        // compares.
        assertEquals("https://forum.example/bs1/b2", url.buildUpon().clearQuery().build().toString());
        assertEquals("My title & more", url.getQueryParameter("title"));
        assertEquals("pk", url.getQueryParameter("player_key"));
        assertEquals("android", url.getQueryParameter("os"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), url.getQueryParameter("os_ver"));
        assertEquals("1.0", url.getQueryParameter("app_ver"));
        // The board uid and the URL appear only in the path, never as query values.
        assertNull(url.getQueryParameter("board_uid"));
        assertNull(url.getQueryParameter("url"));

        url = Uri.parse(params.setUrl("http://forum.test/boards").enableWriteMode().buildUrl(context));
        assertEquals("http://forum.test/boards/bs1/b2/write", url.buildUpon().clearQuery().build().toString());
    }
}
