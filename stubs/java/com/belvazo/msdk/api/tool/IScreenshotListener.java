// Stand-in for the multi-channel core's screenshot hook.
package com.belvazo.msdk.api.tool;

import android.graphics.Bitmap;

public interface IScreenshotListener {
    Bitmap createScreenshot();
}
