package kr.co.sysavan.ssgamelib;

import androidx.activity.b_2;

import ba.a_2;

import org.cocos2dx.lib.Cocos2dxActivity;

import qc.q_2;

import u9.d_2;
import u9.j_2;

/**
 * OpenGL 컨텍스트에서 실행할 동작이 필요한 경우 SharedGLQueue.enqueue() 로 실행한다.
 */
public final class SharedGLQueue {
    public final void enqueue(a_2 action) {
        Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
        if (activity != null) {
            activity.runOnGLThread(new b_2( 19, action));
        }
    }

    /**
     * GL 스레드에서 action 을 실행하고 완료될 때까지 일시 중단한다.
     */
    public final <T> Object execute(final a_2 action, d_2<? super T> $completion) {
        j_2 cont$iv = new j_2(q_2.J($completion));
        INSTANCE.enqueue(new v0.b_2(7, cont$iv, action));
        Object result = cont$iv.a();

        return result;
    }

    // GL 스레드에서 실행되는 enqueue 람다의 진입점.
    public static void runAction(a_2 action) {
        enqueue$lambda$0(action);
    }

    private static final void enqueue$lambda$0(a_2 $action) {
        $action.j();
    }

    private SharedGLQueue() {
    }

    public static final SharedGLQueue INSTANCE = new SharedGLQueue();
}
