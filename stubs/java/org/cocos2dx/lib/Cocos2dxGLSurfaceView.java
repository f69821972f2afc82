// Stand-in for the engine: the company's fork of Cocos2d-x's GL view. A plain SurfaceView; no renderer.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public static void setFormatTranslucent() {
        Cocos2dxActivity.setFormat(PixelFormat.TRANSLUCENT);
    }

    public static void setFormatOpaque() {
        Cocos2dxActivity.setFormat(PixelFormat.OPAQUE);
    }
}
