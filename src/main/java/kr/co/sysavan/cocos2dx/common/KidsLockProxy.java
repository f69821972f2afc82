/*
 * Shows a lock dialog on the main thread and returns its outcome through SharedGLQueue.
 * showKidsLock builds two IndexedTask objects sharing the caller's taskId, one for the dialog's
 * success slot and one for its failure slot. sendKidsLockResult queues a task carrying the id and
 * the success flag.
 */
package kr.co.sysavan.cocos2dx.common;

import android.app.Activity;
import android.os.Handler;

import kr.co.sysavan.sscore.ActivityProvider;
import kr.co.sysavan.sscore.GameContext;
import kr.co.sysavan.ssgamelib.SharedGLQueue;

import kotlin.jvm.internal.Intrinsics;

public final class KidsLockProxy {

    public static final KidsLockProxy INSTANCE;

    public static final void showKidsLock(final int taskId) {

        Handler handler = GameContext.mainHandler.getValue();

        handler.post(() -> {
            final Activity activity = ActivityProvider.getCurrentActivity();
            // Needs a current activity; with none, a NullPointerException is thrown inside the
            // posted runnable on the main thread, not in the caller.
            Intrinsics.checkNotNull(activity);

            // The two tasks differ only in their second argument: 1 is passed for the success slot
            // and 2 for the failure slot.
            IndexedTask successTask = new IndexedTask(taskId, 1);
            IndexedTask failTask = new IndexedTask(taskId, 2);
            KidsLockDialog kidsLockDialog = new KidsLockDialog(
                    activity,
                    successTask,
                    failTask
            );
            kidsLockDialog.show();
        });
    }

    public final native void nativeSendKidsLockResult(boolean success, int id);

    public final void sendKidsLockResult(boolean success, int id) {
        SharedGLQueue.INSTANCE.enqueue(new KidsLockResultTask(id, success));
    }

    static {
        INSTANCE = new KidsLockProxy();
    }

    private KidsLockProxy() {
    }
}
