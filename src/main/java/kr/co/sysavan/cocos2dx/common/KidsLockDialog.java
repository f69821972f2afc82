/*
 * Shows a dialog asking for the product of two random numbers and routes the answer to one of two
 * callbacks. The answered flag makes each showing fire at most one callback.
 */
package kr.co.sysavan.cocos2dx.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kr.co.sysavan.ssgamelib.R;

/**
 * The parental gate: a grown-up's sum. The right answer runs onPass; a wrong one, the cancel button or leaving the
 * dialog runs onFail. Each showing answers once.
 */
public final class KidsLockDialog {
    private static final Random random = new Random();

    private final Activity activity;
    private final Function0<Unit> onPass;
    private final Function0<Unit> onFail;
    /**
     * Reset by each show(), so one instance can be shown again and answer again.
     */
    private boolean answered;

    public KidsLockDialog(Activity activity, Function0<Unit> onPass, Function0<Unit> onFail) {
        this.activity = activity;
        this.onPass = onPass;
        this.onFail = onFail;
    }

    public void show() {
        answered = false;
        // Each factor lies in 3..9, so the expected answer is between 9 and 81; for example, 4 and
        // 7 expect "28".
        final int a = 3 + random.nextInt(7);
        final int b = 3 + random.nextInt(7);
        final EditText answer = new EditText(activity);
        answer.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The input is trimmed and compared as text with the product, so " 28 " passes but "028"
        // fails.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.kidslock_title)
                .setMessage(activity.getString(R.string.kidslock_question, a, b))
                .setView(answer)
                .setPositiveButton(android.R.string.ok, (d, w) -> answer(answer.getText().toString().trim().equals(String.valueOf(a * b))))
                .setNegativeButton(android.R.string.cancel, (d, w) -> answer(false))
                .setOnCancelListener(d -> answer(false))
                .show();
    }

    private void answer(boolean passed) {
        // Keeps a second event in the same showing from running another callback.
        if (answered) {
            return;
        }
        answered = true;
        (passed ? onPass : onFail).invoke();
    }
}
