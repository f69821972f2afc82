/*
 * Shows a camera preview inside a fixed target rectangle, using a SurfaceView for the live Camera
 * feed and an ImageView stacked on top for a still bitmap. setCamera stores the camera and its
 * supported preview and picture sizes, then requests layout. onMeasure then picks a
 * preview/picture pair whose aspect ratios match. onLayout scales both children to cover
 * cameraRectF, centred on it, and records in captureRateRt which fraction of the preview the
 * rectangle shows. The SurfaceHolder callbacks drive the camera: surfaceCreated attaches the
 * display, surfaceChanged applies the chosen sizes and focus mode and starts the preview, and
 * surfaceDestroyed stops it.
 */
package kr.co.sysavan.anicommon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

// -----------------------------------------------------------------
// class definition
// -----------------------------------------------------------------
public final class CameraPreviewView extends ViewGroup implements SurfaceHolder.Callback {
    public static final String TAG = "CameraProxy";
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}
    }

    public SurfaceHolder holder;
    public SurfaceView surfaceView;
    public ImageView imageView;
    /**
     * Chosen by onMeasure from supportedPreviewSizes; while it is null, onLayout uses the view's
     * own size instead.
     */
    public Camera.Size previewSize;
    public Camera.Size picSize;
    public int displayOrientation;
    public Camera camera;
    /**
     * Left, top, right and bottom of cameraRectF as fractions of the laid-out preview's width and
     * height; null until onLayout runs with a non-null cameraRectF.
     */
    public RectF captureRateRt;
    /**
     * Target area, in this view's coordinates, that the preview must cover; when it is null,
     * onLayout positions no children.
     */
    public RectF cameraRectF;

    /**
     * 미리보기 프레임의 비트맵
     */
    public Bitmap imageViewBmp;

    // -----------------------------------------------------------------
    // constructor
    // -----------------------------------------------------------------
    public CameraPreviewView(Context context, RectF cameraRt) {
        super(context);
        surfaceView = new SurfaceView(context);
        // Child order matters: onLayout treats index 0 as the surface and index 1 as the image
        // overlay.
        addView(surfaceView);

        imageView = new ImageView(context);
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);

        holder = surfaceView.getHolder();
        // The camera is attached and started only from these callbacks, so the registration must
        // happen before the surface is created.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.cameraRectF = cameraRt;
    }

    // -----------------------------------------------------------------
    // public
    // -----------------------------------------------------------------
    /**
     * 카메라 설정
     */
    public final void setCamera(Camera camera, int displayOrientation) {
        this.camera = camera;
        // A null camera only clears the field; the size lists read earlier stay and are reused by
        // the next measure pass.
        if (camera != null) {
            supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
            supportedPicSizes = camera.getParameters().getSupportedPictureSizes();
            this.displayOrientation = displayOrientation;
            // Triggers a measure pass, which chooses previewSize and picSize from the lists just
            // read.
            requestLayout();
        }
    }

    /**
     * 이미지 미리보기
     */
    public final void setImagePreview(Bitmap bmp) {
        // Detaches the bitmap first so the ImageView never draws the old bitmap after it is
        // recycled below.
        imageView.setImageBitmap(null);
        Bitmap oldBmp = imageViewBmp;
        if (oldBmp != null) {
            // The old bitmap survives when it equals the incoming one, so passing the same bitmap
            // twice does not recycle the image being shown.
            if (!oldBmp.equals(bmp) && !oldBmp.isRecycled()) {
                oldBmp.recycle();
            }
        }
        imageViewBmp = null;
        System.gc();

        imageViewBmp = bmp;
        imageView.setImageBitmap(bmp);
    }

    // -----------------------------------------------------------------
    // package / protected
    // -----------------------------------------------------------------
    public List<? extends Camera.Size> supportedPreviewSizes;
    public List<? extends Camera.Size> supportedPicSizes;

    /**
     * Gets the optimal preview and picture sizes from the supported sizes
     * according to the aspect ratio of each size.
     */
    private final Camera.Size[] getOptimalPreviewSizeAndPicSize(List<? extends Camera.Size> previewSizes,
            List<? extends Camera.Size> picSizes, int w, int h) {
        // Slot 0 holds the preview size and slot 1 the picture size; both stay null when either
        // list is empty.
        Camera.Size[] ret = new Camera.Size[2];

        // Copies are sorted, so the caller's lists keep their order.
        ArrayList<Camera.Size> newPreviewSizes = new ArrayList<>(previewSizes);
        ArrayList<Camera.Size> newPicSizes = new ArrayList<>(picSizes);

        SizeComparator<Camera.Size> comparator = SizeComparator.INSTANCE;
        // Sorted ascending by area, then by width, so among equally good ratio matches the later
        // candidates are larger.
        Collections.sort(newPreviewSizes, comparator);
        Collections.sort(newPicSizes, comparator);

        float picRatio;
        float ratio;
        float diffRatio;
        float minDiff = 999999.0F;

        for (Camera.Size picSize : newPicSizes) {
            picRatio = (float) picSize.width / picSize.height;

            for (Camera.Size previewSize : newPreviewSizes) {
                ratio = (float) previewSize.width / previewSize.height;
                diffRatio = Math.abs(picRatio - ratio);

                // 비율이 같고 큰 픽쳐 크기
                if (diffRatio <= minDiff) {
                    // A strictly smaller ratio gap always wins; an equal gap replaces the current
                    // pair only when the picture's longer side is at most 2048. Example: pictures
                    // 1600x1200 and 4000x3000, previews 640x480 and 1280x960, all 4:3. 1600x1200
                    // with 640x480 sets minDiff to 0, then 1600x1200 with 1280x960 replaces it on
                    // the tie. Both 4000x3000 pairs are skipped, which leaves 1280x960 and
                    // 1600x1200.
                    if (diffRatio != minDiff || Math.max(picSize.width, picSize.height) <= 2048) {
                        ret[0] = previewSize;
                        ret[1] = picSize;

                        minDiff = diffRatio;
                    }
                }
            }
        }
        return ret;
    }

    // -----------------------------------------------------------------
    // implementation of android.view
    // -----------------------------------------------------------------
    /**
     * layout change
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only lay out when the layout changed and children exist
        if (changed && getChildCount() > 0) {
            View child = getChildAt(0);
            View child2 = getChildAt(1);

            // These hold the view's own size unless a preview size has been chosen.
            int w = r - l;
            int h = b - t;

            int previewW;
            int previewH;
            if (null != previewSize) {
                previewW = previewSize.width;
                previewH = previewSize.height;
                // At 90 or 270 degrees the frame is displayed rotated, so width and height swap;
                // preview 640x480 becomes w=480, h=640.
                if (displayOrientation == 90 || displayOrientation == 270) {
                    previewW = previewSize.height;
                    previewH = previewSize.width;
                    w = previewW;
                    h = previewH;
                } else {
                    w = previewW;
                    h = previewH;
                }
            }

            RectF rect = cameraRectF;
            if (rect != null) {
                // 드로잉할 카메라 비율
                float cameraRatio = rect.width() / w;
                float cameraRatio2 = rect.height() / h;
                // 카메라 보정 비율
                float attachedCameraRatio = Math.max(cameraRatio, cameraRatio2);
                // The larger scale makes the preview cover the whole rectangle, overflowing on one
                // axis instead of leaving gaps. With w=480, h=640 and a 720x1280 rectangle, the
                // scales are 1.5 and 2.0, so 2.0 gives a 960x1280 layout.
                int newWidth = (int) (w * attachedCameraRatio);
                int newHeight = (int) (h * attachedCameraRatio);

                Log.i(TAG, "onLayout ori=" + w + " " + h + " -> " + newWidth + " " + newHeight);

                // Center the children on cameraRectF
                int layoutL = (int) (rect.centerX() - newWidth / 2);
                // With that rectangle at (0,0,720,1280), layoutL is 360-480=-120 and layoutT is
                // 640-640=0, so the surplus width hangs off both sides equally; integer halving
                // can shift this by a pixel.
                int layoutT = (int) (rect.centerY() - newHeight / 2);
                int layoutR = layoutL + newWidth;
                int layoutB = layoutT + newHeight;

                // Both children get identical bounds so the overlay bitmap lines up with the live
                // preview.
                child.layout(layoutL, layoutT, layoutR, layoutB);
                child2.layout(layoutL, layoutT, layoutR, layoutB);

                // Continuing the example: captureL=(0+120)/960=0.125, captureT=0,
                // captureW=720/960=0.75 and captureH=1280/1280=1.0, giving (0.125, 0, 0.875, 1).
                float captureL = (rect.left - layoutL) / newWidth;
                float captureT = (rect.top - layoutT) / newHeight;
                float captureW = rect.width() / newWidth;
                float captureH = rect.height() / newHeight;
                captureRateRt = new RectF(captureL, captureT, captureL + captureW, captureT + captureH);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent allows; the chosen camera sizes never change this view's
        // measured size.
        int w = ViewGroup.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = ViewGroup.resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (supportedPreviewSizes != null) {
            if (supportedPicSizes != null) {
                // Re-chosen on every measure pass once setCamera has supplied both lists.
                Camera.Size[] sizes = getOptimalPreviewSizeAndPicSize(supportedPreviewSizes, supportedPicSizes, w, h);
                previewSize = sizes[0];
                picSize = sizes[1];
                Log.i(TAG, "preview = " + widthMeasureSpec + " " + heightMeasureSpec + " " + previewSize.width + " "
                        + previewSize.height);
                Log.i(TAG, "pic = " + picSize.width + " " + picSize.height);
            }
        }
    }

    // -----------------------------------------------------------------
    // implementation of SurfaceHolder CallBack
    // -----------------------------------------------------------------
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged " + width + " " + height);
        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        if (null != camera) {
            // Sizes are applied here rather than in setCamera because they are only known after a
            // measure pass.
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }

                if (picSize != null) {
                    parameters.setPictureSize(picSize.width, picSize.height);
                }
                // set focus mode
                String strUseContinuousPicture = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;

                HashSet<String> supportedModes = new HashSet<>(parameters.getSupportedFocusModes());
                // Continuous-picture focus is set only if the camera lists it; otherwise the
                // camera keeps its current focus mode.
                if (!TextUtils.isEmpty(strUseContinuousPicture) && supportedModes.contains(strUseContinuousPicture)) {
                    Log.d(TAG, "setFocusMode = " + strUseContinuousPicture);
                    parameters.setFocusMode(strUseContinuousPicture);
                }
                // JPEG quality is on the Camera API's 1 to 100 scale.
                parameters.setJpegQuality(80);
                try {
                    if (camera != null) {
                        // A rejected parameter set is only logged; the preview is still started
                        // with whatever parameters the camera already had.
                        camera.setParameters(parameters);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "setParameters failed", e);
                }

                // Important: Call startPreview() to start updating the preview
                // surface.  Preview must be started before you can take a picture.
                requestLayout();
                // A failed start is reported to CameraProxy as an unknown-error state rather than
                // rethrown.
                try {
                    if (camera != null) {
                        camera.startPreview();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "startPreview failed", e);
                    CameraProxy.notifyCameraProxyState(CameraProxy.CAMERAPROXY_STATE_ERROR_UNKNOWN);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        // The Surface has been created, tell the camera where to draw.
        try {
            if (camera != null) {
                // The preview display must be set before surfaceChanged starts the preview; an
                // IOException is only logged, which leaves the camera without a display.
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        if (camera != null) {
            // This only stops the preview; the camera field stays set and the camera is not
            // released here.
            camera.stopPreview();
        }
    }
}
