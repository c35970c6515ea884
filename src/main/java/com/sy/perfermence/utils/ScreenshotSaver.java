package com.sy.perfermence.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.cloud.CosUploader;

/**
 * Takes a screenshot of the activity and uploads it; imageName is named in the next record.
 */
public class ScreenshotSaver {
    private static final ScreenshotSaver instance = new ScreenshotSaver();
    public String currentKey = "";
    public String imageName = "";

    public static ScreenshotSaver getInstance() {
        return instance;
    }

    public String getImageName() {
        return imageName;
    }

    // key: "<ms>_<params>"; runs on the UI thread
    public void save(Activity activity, String key) {
        currentKey = key;
        try {
            View view = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            imageName = key.substring(0, key.indexOf('_')) + ".jpg";
            CosUploader.getInstance().uploadBitmap(bitmap);
            ScreenshotTrigger.getInstance().startTime = System.currentTimeMillis();
        } finally {
            currentKey = "";
        }
    }
}
