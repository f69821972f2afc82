package comparators;

import android.hardware.Camera;

import java.util.Comparator;

import kr.co.sysavan.cocos2dx.common.CameraPreviewView;

/**
 * 카메라 크기 비교 람다. 번호가 비교 방식을 고른다: 24 = CameraPreviewView 의 면적, 다음 너비 순.
 */
public final class SizeComparator implements Comparator<Camera.Size> {
    private final int which;

    public SizeComparator(int which) {
        this.which = which;
    }

    /**
     * Delegates to CameraPreviewView's size order, so a sort done here agrees with it. The sign is
     * returned as is.
     */
    @Override
    public int compare(Camera.Size first, Camera.Size second) {
        // 24: CameraPreviewView 의 크기 순서
        return CameraPreviewView.access$compareSizes(first, second);
    }
}
