// Stand-in for the game's native side of cocos2dx.common.CameraProxy: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.cocos2dx.common.CameraProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CameraProxy.class)
public class ShadowCameraProxy {
    @Implementation
    protected static void nativeNotifyOnCameraProxyState(int state) {
        NativeCalls.record(CameraProxy.class, "nativeNotifyOnCameraProxyState", state);
    }

    @Implementation
    protected static void nativeNotifyOnCameraProxyCaptureComplete(String jpgFileName, boolean success, String path) {
        NativeCalls.record(CameraProxy.class, "nativeNotifyOnCameraProxyCaptureComplete", jpgFileName, success, path);
    }

    @Implementation
    protected static void nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(String path, int result) {
        NativeCalls.record(CameraProxy.class, "nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete", path, result);
    }
}
