/*
 * Drives the kids-lock gate end to end under Robolectric. Each gate is shown for a task id through
 * KidsLockProxy, then answered, declined or cancelled, and the single native result for that id is
 * checked. The gate and answer helpers are shared by every case, and NativeCalls is cleared before
 * each test so call indices start at 1. A second part builds a KidsLockDialog directly to check
 * that one instance shown twice runs a callback once per showing.
 */
package kr.co.sysavan.cocos2dx.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kr.co.sysavan.Idle;
import stubs.NativeCalls;

@RunWith(RobolectricTestRunner.class)
public class KidsLockProxyTest {
    @Before
    public void startTheGame() {
        NativeCalls.clear();
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
    }

    private static AlertDialog gate(int taskId) throws InterruptedException {
        // The reset stops getLatestAlertDialog from returning a dialog left by an earlier gate;
        // otherwise the wait below could end at once on the old dialog.
        ShadowAlertDialog.reset();
        KidsLockProxy.showKidsLock(taskId);
        // The wait covers the dialog being shown after showKidsLock returns.
        Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog gate, boolean right) {
        // The question is read from the message text. For example, "3 × 4" gives groups 3 and 4
        // and a product of 12, so a wrong answer types 13.
        Matcher sum = Pattern.compile("(\\d+) × (\\d+)").matcher(shadowOf(gate).getMessage());
        sum.find();
        int product = Integer.parseInt(sum.group(1)) * Integer.parseInt(sum.group(2));
        ((EditText) shadowOf(gate).getView()).setText(String.valueOf(right ? product : product + 1));
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theRightAnswerPassesAWrongOneOrACancelFails() throws Exception {
        answer(gate(5), true);
        // Index n asks for the nth nativeSendKidsLockResult call overall, so the four checks use 1
        // to 4 as the gates report in order. The arguments are the pass flag and the task id.
        assertEquals(List.of(true, 5), Idle.nativeCall("nativeSendKidsLockResult", 1).args);
        answer(gate(6), false);
        assertEquals(List.of(false, 6), Idle.nativeCall("nativeSendKidsLockResult", 2).args);
        gate(7).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of(false, 7), Idle.nativeCall("nativeSendKidsLockResult", 3).args);
        gate(8).cancel();
        assertEquals(List.of(false, 8), Idle.nativeCall("nativeSendKidsLockResult", 4).args);
        // The sleep and final idle let any late or duplicate report arrive before the count check,
        // so a count of exactly four shows each gate reported once.
        Thread.sleep(100);
        Idle.until(() -> true);
        assertEquals(4, NativeCalls.all().size());

        // one gate shown twice answers each time
        List<Boolean> answers = new ArrayList<>();
        KidsLockDialog twice = new KidsLockDialog(Robolectric.buildActivity(Cocos2dxActivity.class).setup().get(),
                () -> { answers.add(true); return Unit.INSTANCE; }, () -> { answers.add(false); return Unit.INSTANCE; });
        twice.show();
        // Cancelling the first showing must add only false, and the right answer on the second
        // adds true, giving [false, true].
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Idle.until(() -> answers.size() == 1);
        twice.show();
        answer(ShadowAlertDialog.getLatestAlertDialog(), true);
        Idle.until(() -> true);
        assertEquals(List.of(false, true), answers);
    }
}
