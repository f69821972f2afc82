package oa;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kr.co.sysavan.cocos2dx.common.CameraProxy;

/**
 * SharedGLQueue 에 넣는 GL 스레드 작업. 번호가 할 일을 고른다: 0 = 카메라 상태(value)를 게임에 알린다.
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
        switch (which) {
            case 0:
                CameraProxy.nativeNotifyOnCameraProxyState(value);
                break;
        }
        return Unit.INSTANCE;
    }
}
