// Stand-in for cocos2d-x (this app's modified lib): an Activity whose onCreate loads the game library that the
// manifest names for the screen (meta-data android.app.lib_name; its stand-in is stubs/sdk/game.c), then calls initViews().
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            System.loadLibrary(getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
                    .metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        nativeSetWritablePath(getFilesDir().getAbsolutePath());
        initViews();
    }

    protected void initViews() {
        FrameLayout frame = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        frame.addView(mGLSurfaceView);
        setContentView(frame);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    private static native void nativeSetWritablePath(String path);

    protected static boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        return product != null && (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_"));
    }
}
