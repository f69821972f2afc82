/*
 * Tests message and input boxes: buttons added after reset become the dialog's buttons, and
 * clicking one or cancelling reports the box's sequence id and a result index to the game.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubs.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class SSGameMsgBoxTest {
    @Before
    public void setUp() {
        NativeCalls.clear();
        SSGameMsgBox.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Runnable::run delivers each queued message at once on the posting thread.
        SSGameMsgBox.setQueueMessage(Runnable::run);
    }

    /**
     * Resets the button list, adds the given buttons, shows the box and returns it once showing;
     * ShadowAlertDialog is reset so the next call waits for its own dialog instead of finding this
     * one.
     */
    private static AlertDialog show(String title, int seqId, String... buttons) throws Exception {
        SSGameMsgBox.reset();
        for (String b : buttons) {
            SSGameMsgBox.addBtn(b);
        }
        SSGameMsgBox.showMsgBox(title, "message", seqId, 0);
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    @Test
    public void eachButtonAndTheBackKeyReachTheGameWithTheirIndex() throws Exception {
        show("one", 1, "OK").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(1, 0), Idle.nativeCall("onSSGameMsgBoxResult", 1).args);

        // With three buttons the neutral one, B, is index 1.
        show("three", 2, "A", "B", "C").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(List.of(2, 1), Idle.nativeCall("onSSGameMsgBoxResult", 2).args);

        // With two buttons the negative one, No, also reports index 1.
        show("two", 3, "Yes", "No").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of(3, 1), Idle.nativeCall("onSSGameMsgBoxResult", 3).args);

        // Cancelling, as the back key does, reports 99.
        show("cancel", 4, "OK").cancel();
        assertEquals(List.of(4, 99), Idle.nativeCall("onSSGameMsgBoxResult", 4).args);
    }

    @Test
    public void theInputBoxReturnsTheText() throws Exception {
        SSGameMsgBox.reset();
        SSGameMsgBox.addBtn("OK");
        SSGameMsgBox.showMsgInputBox("name", "your name?", 5, 0);
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(kr.co.sysavan.ssgamelib.R.id.editTextDialogUserInput)).setText("pinkfong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The input box adds the typed text after the sequence id and button index.
        assertEquals(List.of(5, 0, "pinkfong"), Idle.nativeCall("onSSGameMsgInputBoxResult", 1).args);
    }
}
