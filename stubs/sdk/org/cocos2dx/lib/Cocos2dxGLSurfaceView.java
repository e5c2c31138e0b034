// Stand-in for cocos2d-x: the engine's surface, a plain SurfaceView that stays empty.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    private Cocos2dxRenderer renderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    /**
     * Only alpha counts here; GLSurfaceView would choose an EGL config.
     */
    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        if (alpha > 0) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        this.renderer = renderer;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
