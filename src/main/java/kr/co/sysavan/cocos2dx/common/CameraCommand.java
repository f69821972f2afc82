package kr.co.sysavan.cocos2dx.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * SharedGLQueue 에 넣는 GL 스레드 작업. 번호가 할 일을 고른다: 4 = 사진첩 등록 실패(path)를 게임에 알린다.
 */
public final class CameraCommand implements Function0<Unit> {
    private final int which;
    private final String path;

    public CameraCommand(int which, String path) {
        this.which = which;
        this.path = path;
    }

    @Override
    public Unit invoke() {
        // Only case 4 does anything, and it always reports ERROR_UNKNOWN. Other numbers return
        // without notifying the game.
        switch (which) {
            case 4:
                CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(path,
                        CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN);
                break;
        }
        return Unit.INSTANCE;
    }
}
