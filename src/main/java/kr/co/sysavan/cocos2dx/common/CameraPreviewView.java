/*
 * Hosts a camera preview SurfaceView and an ImageView overlay, both sized to cover the cameraRectF
 * area while keeping the preview's aspect ratio. The calls run in this order: setCamera(camera,
 * orientation) loads the supported sizes and requests layout. onMeasure then picks a preview and
 * picture size pair. onLayout scales and centres both children and records in captureRateRt which
 * part of them is visible. The surface callbacks apply the chosen sizes, attach the display, and
 * start or stop the preview. setImagePreview swaps the overlay bitmap and recycles the one it
 * replaces.
 */
package kr.co.sysavan.cocos2dx.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import comparators.SizeComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import text.StringFormatter;

import kr.co.sysavan.sscore.Logger;

import kotlin.collections.CollectionsKt;

public final class CameraPreviewView extends ViewGroup implements SurfaceHolder.Callback {
    public static final Companion Companion = new Companion(null);
    private static final Logger logger;
    private Camera camera;
    /**
     * Area, in this view's coordinates, that the scaled children must fully cover; it is fixed at
     * construction.
     */
    private final RectF cameraRectF;
    /**
     * Visible part of the children, given as fractions of their scaled size (0..1 when inside). It
     * stays null until onLayout runs with changed bounds.
     */
    private RectF captureRateRt;
    /**
     * Rotation in degrees; only 90 and 270 change layout, by swapping the preview's width and
     * height.
     */
    private int displayOrientation;
    private SurfaceHolder holder;
    private ImageView imageView;
    private Bitmap imageViewBmp;
    /**
     * Chosen together with previewSize in onMeasure and applied to the camera in surfaceChanged.
     */
    private Camera.Size picSize;
    private Camera.Size previewSize;
    /**
     * Filled by setCamera(camera, orientation); onMeasure picks sizes only when both lists are
     * non-null.
     */
    private List<? extends Camera.Size> supportedPicSizes;
    private List<? extends Camera.Size> supportedPreviewSizes;
    private SurfaceView surfaceView;

    static {
        logger = Logger.getLogger("CameraPreviewView");
    }

    /**
     * Public way into the private compareSizes ordering.
     */
    public static int access$compareSizes(Camera.Size size, Camera.Size size2) {
        return compareSizes(size, size2);
    }

    @SuppressLint({"DrawAllocation"})
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Relies on the two children the constructor adds: the surface at index 0 and the overlay
        // at index 1.
        if (changed && getChildCount() > 0) {
            View surfaceChild = getChildAt(0);
            View imageChild = getChildAt(1);
            int contentWidth = right - left;
            int contentHeight = bottom - top;
            Camera.Size size = this.previewSize;
            // With no preview size chosen yet, the view's own bounds serve as the content size.
            if (size != null) {
                int previewWidth = size.width;
                Camera.Size size2 = this.previewSize;
                int previewHeight = size2.height;
                int orientation = this.displayOrientation;
                // A rotated preview swaps its axes: at 90 degrees a 1920x1080 preview becomes
                // content 1080 wide and 1920 tall.
                if (orientation == 90 || orientation == 270) {
                    contentHeight = previewWidth;
                    contentWidth = previewHeight;
                } else {
                    contentHeight = previewHeight;
                    contentWidth = previewWidth;
                }
            }
            float rectWidth = this.cameraRectF.width();
            float rectHeight = this.cameraRectF.height();
            float heightF = contentHeight;
            float widthF = contentWidth;
            // Scale the content so that it covers the whole camera rect.
            float scale = Math.max(rectWidth / widthF, rectHeight / heightF);
            // Example: a 1000x500 rect with 1080x1920 content gives scales 0.926 and 0.260; the
            // larger one wins, so the children are about 1000x1777 and overflow vertically.
            int scaledWidth = (int) (widthF * scale);
            int scaledHeight = (int) (heightF * scale);
            Logger log = logger;
            Logger.log(log, StringFormatter.format("onLayout ori=", contentWidth, " ", contentHeight, " -> ").append(scaledWidth).append(" ").append(scaledHeight).toString());
            // Centring on the rect makes the overflow equal on both sides, so the crop is
            // symmetric.
            int childLeft = (int) (this.cameraRectF.centerX() - (scaledWidth / 2));
            int childTop = (int) (this.cameraRectF.centerY() - (scaledHeight / 2));
            surfaceChild.layout(childLeft, childTop, childLeft + scaledWidth, childTop + scaledHeight);
            imageChild.layout(childLeft, childTop, childLeft + scaledWidth, childTop + scaledHeight);
            // Continuing the example, a centred rect 500 tall inside 1777 gives a top rate near
            // 0.359 and a bottom rate near 0.641.
            float leftRate = (this.cameraRectF.left - childLeft) / scaledWidth;
            float topRate = (this.cameraRectF.top - childTop) / scaledHeight;
            this.captureRateRt = new RectF(leftRate, topRate, (this.cameraRectF.width() / scaledWidth) + leftRate, (this.cameraRectF.height() / scaledHeight) + topRate);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes from the parent's specs; children are not measured here because onLayout
        // places them directly.
        int width = View.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = View.resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        List<? extends Camera.Size> previewSizes = this.supportedPreviewSizes;
        if (previewSizes != null) {
            List<? extends Camera.Size> picSizes = this.supportedPicSizes;
            if (picSizes != null) {
                // The pair is chosen only from the aspect ratios in the two lists, not from the
                // measured width and height. Both lists must be non-empty, or the returned slots
                // stay null.
                Camera.Size[] optimalPreviewSizeAndPicSize = getOptimalPreviewSizeAndPicSize(previewSizes, picSizes, width, height);
                Camera.Size size = optimalPreviewSizeAndPicSize[0];
                this.previewSize = size;
                this.picSize = optimalPreviewSizeAndPicSize[1];
                Logger log = logger;
                int previewWidth = size.width;
                Camera.Size size2 = this.previewSize;
                int previewHeight = size2.height;
                StringBuilder message = StringFormatter.format("preview = ", widthMeasureSpec, " ", heightMeasureSpec, " ");
                message.append(previewWidth).append(" ").append(previewHeight);
                Logger.log(log, message.toString());
                Camera.Size pic = this.picSize;
                int picWidth = pic.width;
                Camera.Size pic2 = this.picSize;
                Logger.log(log, "pic = " + picWidth + " " + pic2.height);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.log(logger, "surfaceChanged " + width + " " + height);
        // Without a camera or its parameters, nothing is configured and the preview is not
        // started.
        Camera camera = this.camera;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                Camera.Size size = this.previewSize;
                if (size != null) {
                    int previewWidth = size.width;
                    Camera.Size size2 = this.previewSize;
                    parameters.setPreviewSize(previewWidth, size2.height);
                }
                Camera.Size pic = this.picSize;
                if (pic != null) {
                    int picWidth = pic.width;
                    Camera.Size pic2 = this.picSize;
                    parameters.setPictureSize(picWidth, pic2.height);
                }
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                // Continuous-picture focus is set only when the device lists it; otherwise the
                // device's focus mode is left unchanged.
                if (CollectionsKt.toSet(supportedFocusModes).contains("continuous-picture")) {
                    logger.info("setFocusMode = continuous-picture", null);
                    parameters.setFocusMode("continuous-picture");
                }
                // JPEG quality is on a 0-100 scale.
                parameters.setJpegQuality(80);
                // A rejected parameter set, or a failed startPreview below, is swallowed without
                // logging, so the preview can stay stopped with no report.
                try {
                    Camera activeCamera = this.camera;
                    if (activeCamera != null) {
                        activeCamera.setParameters(parameters);
                    }
                } catch (Exception ignored) {
                }
                requestLayout();
                try {
                    Camera activeCamera = this.camera;
                    if (activeCamera != null) {
                        activeCamera.startPreview();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger log = logger;
        Logger.log(log, "surfaceCreated");
        try {
            Camera camera = this.camera;
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            log.error("IOException caused by setPreviewDisplay()", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log(logger, "surfaceDestroyed");
        Camera camera = this.camera;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Stores the reference only; unlike the two-argument overload, it loads no sizes and requests
     * no layout.
     */
    public final void setCamera(Camera camera) {
        this.camera = camera;
    }

    // Picks the preview/picture size pair with the closest aspect ratio; on a tie only picture sizes up to 2048 replace the current pick.
    private final Camera.Size[] getOptimalPreviewSizeAndPicSize(List<? extends Camera.Size> supportedPreviewSizes, List<? extends Camera.Size> supportedPicSizes, int width, int height) {
        Camera.Size[] sizes = new Camera.Size[2];
        ArrayList<Camera.Size> previewList = new ArrayList<>(supportedPreviewSizes);
        ArrayList<Camera.Size> picList = new ArrayList<>(supportedPicSizes);
        // Both lists are sorted first. Because an equal difference can replace the current pick,
        // the order decides which of several equally matched pairs wins.
        SizeComparator sizeComparator = new SizeComparator(24);
        Collections.sort(previewList, sizeComparator);
        Collections.sort(picList, sizeComparator);
        // The large starting value makes the first pair scanned always accepted.
        float minDiff = 999999.0f;
        for (Camera.Size pic : picList) {
            float picRatio = (float) pic.width / pic.height;
            for (Camera.Size preview : previewList) {
                float diff = Math.abs(picRatio - (float) preview.width / preview.height);
                // A strictly smaller ratio difference always replaces the pick. An equal one
                // replaces it only if the picture's longer side is at most 2048. Example:
                // 1600x1200 can take over an equal-ratio pick, but 4000x3000 cannot.
                if (diff <= minDiff && (diff != minDiff || Math.max(pic.width, pic.height) <= 2048)) {
                    sizes[0] = preview;
                    sizes[1] = pic;
                    minDiff = diff;
                }
            }
        }
        return sizes;
    }

    public final Camera getCamera() {
        return this.camera;
    }

    public final RectF getCameraRectF() {
        return this.cameraRectF;
    }

    public final RectF getCaptureRateRt() {
        return this.captureRateRt;
    }

    public final int getDisplayOrientation() {
        return this.displayOrientation;
    }

    public final SurfaceHolder getHolder() {
        return this.holder;
    }

    public final ImageView getImageView() {
        return this.imageView;
    }

    public final Bitmap getImageViewBmp() {
        return this.imageViewBmp;
    }

    public final Camera.Size getPicSize() {
        return this.picSize;
    }

    public final Camera.Size getPreviewSize() {
        return this.previewSize;
    }

    public final List<Camera.Size> getSupportedPicSizes() {
        return (List<Camera.Size>) this.supportedPicSizes;
    }

    public final List<Camera.Size> getSupportedPreviewSizes() {
        return (List<Camera.Size>) this.supportedPreviewSizes;
    }

    public final SurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    public final void setCaptureRateRt(RectF captureRateRt) {
        this.captureRateRt = captureRateRt;
    }

    public final void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public final void setHolder(SurfaceHolder holder) {
        this.holder = holder;
    }

    public final void setImagePreview(Bitmap imageViewBmp) {
        // The overlay is cleared first so it never draws a bitmap that is about to be recycled.
        // The old bitmap is recycled only when it differs from the new one and is not already
        // recycled, so passing the current bitmap keeps it. Passing null clears the overlay.
        this.imageView.setImageBitmap(null);
        Bitmap previous = this.imageViewBmp;
        if (previous != null && !Objects.equals(previous, imageViewBmp) && !previous.isRecycled()) {
            previous.recycle();
        }
        this.imageViewBmp = null;
        System.gc();
        this.imageViewBmp = imageViewBmp;
        this.imageView.setImageBitmap(imageViewBmp);
    }

    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public final void setImageViewBmp(Bitmap imageViewBmp) {
        this.imageViewBmp = imageViewBmp;
    }

    public final void setPicSize(Camera.Size picSize) {
        this.picSize = picSize;
    }

    public final void setPreviewSize(Camera.Size previewSize) {
        this.previewSize = previewSize;
    }

    public final void setSupportedPicSizes(List<? extends Camera.Size> supportedPicSizes) {
        this.supportedPicSizes = supportedPicSizes;
    }

    public final void setSupportedPreviewSizes(List<? extends Camera.Size> supportedPreviewSizes) {
        this.supportedPreviewSizes = supportedPreviewSizes;
    }

    public final void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    // Orders sizes by area, then by width.
    private static final int compareSizes(Camera.Size size, Camera.Size size2) {
        int width = size.width;
        int width2 = size2.width;
        if (width == width2 && size.height == size2.height) {
            return 0;
        }
        int area = size.height * width;
        int area2 = size2.height * width2;
        if (area < area2) {
            return -1;
        }
        if (area > area2) {
            return 1;
        }
        // Equal areas with different shapes are ordered by width: 1600x900 and 1200x1200 both
        // cover 1,440,000 pixels, so the wider 1600x900 ranks higher.
        return width >= width2 ? 1 : -1;
    }

    /**
     * A null camera only clears the reference and keeps the earlier size lists and orientation. A
     * non-null camera has its sizes loaded, and the layout request leads to onMeasure choosing
     * from them.
     */
    public final void setCamera(Camera camera, int displayOrientation) {
        this.camera = camera;
        if (camera != null) {
            List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
            this.supportedPreviewSizes = supportedPreviewSizes;
            List<Camera.Size> supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
            this.supportedPicSizes = supportedPictureSizes;
            this.displayOrientation = displayOrientation;
            requestLayout();
        }
    }

    /**
     * Holds no members.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * The add order fixes the surface at child index 0 and the overlay at index 1, as onLayout
     * expects. FIT_XY stretches the overlay bitmap over the same bounds as the preview.
     * Registering this view as the holder callback lets the surface lifecycle drive the preview.
     * The push-buffers type is the legacy setting older Android versions required for camera
     * preview.
     */
    public CameraPreviewView(Context context, RectF cameraRectF) {
        super(context);
        this.cameraRectF = cameraRectF;
        this.surfaceView = new SurfaceView(context);
        addView(this.surfaceView);
        this.imageView = new ImageView(context);
        this.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(this.imageView);
        SurfaceHolder holder = this.surfaceView.getHolder();
        this.holder = holder;
        holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
}
