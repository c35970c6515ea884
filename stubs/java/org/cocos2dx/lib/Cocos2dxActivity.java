// Stand-in for the Cocos2d-x engine's activity: loads the game's native library and runs GL work on one thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    protected static final String TAG = "Cocos2dxActivity";
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GL");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
    }

    /** The library the manifest names in meta-data android.app.lib_name. */
    protected void onLoadNativeLibraries() {
        try {
            System.loadLibrary(getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cocos2d-x queues this on the GL view's render thread, not an executor.
     */
    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
