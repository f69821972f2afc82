package kr.co.sysavan.anicommon;

import android.hardware.Camera;

import java.util.Comparator;

// size 비교
final class SizeComparator<T> implements Comparator<Camera.Size> {
    // shared instance
    public static final SizeComparator<Camera.Size> INSTANCE = new SizeComparator<>();

    /**
     * sort by area (asc), then by width
     * @param size0 left
     * @param size1 right
     * @return order
     */
    @Override
    public final int compare(Camera.Size size0, Camera.Size size1) {
        if (size0.width == size1.width && size0.height == size1.height) {
            return 0;
        } else {
            // Area, e.g. 1920x1080 gives 2,073,600.
            int ori0 = size0.height * size0.width;
            int ori1 = size1.height * size1.width;

            if (ori0 < ori1) {
                return -1;
            } else if (ori0 > ori1) {
                return 1;
            } else {
                // Equal area but different shape, e.g. 640x480 and 480x640, both 307,200; the
                // narrower one sorts first.
                return size0.width < size1.width ? -1 : 1;
            }
        }
    }
}
