/*
 * Runs actions on the Cocos2d-x GL thread: enqueue posts a fire-and-forget action, and execute
 * wraps the same path in a suspending call whose continuation is resumed from the GL thread with
 * the action's result.
 */
package kr.co.sysavan.ssgamelib;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * OpenGL 컨텍스트에서 실행할 동작이 필요한 경우 SharedGLQueue.enqueue() 로 실행한다.
 */
public final class SharedGLQueue {
    public final void enqueue(Function0<Unit> action) {
        Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
        // With no current activity the action is dropped without notice.
        if (activity != null) {
            activity.runOnGLThread(() -> runAction(action));
        }
    }

    /**
     * GL 스레드에서 action 을 실행하고 완료될 때까지 일시 중단한다. 액티비티가 없으면 IllegalStateException.
     */
    public final <T> Object execute(final Function0<T> action, Continuation<? super T> completion) {
        // Checked up front because enqueue alone would drop the action and the caller would never
        // resume.
        if (Cocos2dxActivity.getActivity() == null) {
            throw new IllegalStateException("no Cocos2dxActivity to run on the GL thread");
        }
        SafeContinuation<T> continuation = new SafeContinuation<>(IntrinsicsKt.intercepted(completion));
        INSTANCE.enqueue(() -> {
            continuation.resumeWith(action.invoke());
            return Unit.INSTANCE;
        });
        // Returns the suspension marker if the GL thread has not run the action yet, otherwise its
        // result directly.
        return continuation.getOrThrow();
    }

    // GL 스레드에서 실행되는 enqueue 람다의 진입점.
    public static void runAction(Function0<Unit> action) {
        invokeAction(action);
    }

    private static final void invokeAction(Function0<Unit> action) {
        action.invoke();
    }

    private SharedGLQueue() {
    }

    public static final SharedGLQueue INSTANCE = new SharedGLQueue();
}
