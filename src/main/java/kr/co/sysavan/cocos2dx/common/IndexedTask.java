package kr.co.sysavan.cocos2dx.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 번호가 할 일을 고르는 작업. 0 = 카메라 상태(value)를 게임에 알린다 (GL 스레드);
 * 1 / 2 = 키즈락 요청 value 의 답: 통과 / 실패나 취소.
 */
public final class IndexedTask implements Function0<Unit> {
    private final int value;
    private final int which;

    public IndexedTask(int value, int which) {
        this.value = value;
        this.which = which;
    }

    @Override
    public Unit invoke() {
        // Any number other than 0, 1 or 2 does nothing.
        switch (which) {
            case 0:
                CameraProxy.nativeNotifyOnCameraProxyState(value);
                break;
            case 1:
            case 2:
                // Cases 1 and 2 share one call: which == 1 is the pass flag and value is the
                // request id.
                KidsLockProxy.INSTANCE.sendKidsLockResult(which == 1, value);
                break;
        }
        return Unit.INSTANCE;
    }
}
