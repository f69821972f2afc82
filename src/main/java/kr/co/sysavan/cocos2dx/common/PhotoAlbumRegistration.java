/*
 * A GL-thread task that reports the photo-album registration outcome for path to the game. In case
 * 1 it sends the success code when the shared flag is set and the unknown-error code otherwise;
 * any other case sends nothing.
 */
package kr.co.sysavan.cocos2dx.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * SharedGLQueue 에 넣는 GL 스레드 작업. 번호가 할 일을 고른다: 1 = 사진첩 등록 결과(성공이면 0, 아니면 2)를 게임에 알린다.
 */
public final class PhotoAlbumRegistration implements Function0<Unit> {
    private final int which;
    private final String path;
    /**
     * Read when the task runs, not when it is built, so a flag set after construction still
     * counts.
     */
    private final Ref.BooleanRef success;

    public PhotoAlbumRegistration(int which, String path, Ref.BooleanRef success) {
        this.which = which;
        this.path = path;
        this.success = success;
    }

    @Override
    public Unit invoke() {
        switch (which) {
            case 1:
                CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(path, success.element
                        ? CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_SUCCESS
                        : CameraProxy.CAMERAPROXY_REGISTERPHOTOALBUM_RESULT_ERROR_UNKNOWN);
                break;
        }
        return Unit.INSTANCE;
    }
}
