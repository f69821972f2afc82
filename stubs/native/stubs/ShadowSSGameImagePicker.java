// Stand-in for the game's native side of SSGameImagePicker: records each callback in NativeCalls.
package stubs;

import kr.co.sysavan.SSGameImagePicker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSGameImagePicker.class)
public class ShadowSSGameImagePicker {
    @Implementation
    protected static void onSSGameImagePickerResult(String path) {
        NativeCalls.record(SSGameImagePicker.class, "onSSGameImagePickerResult", path);
    }
}
