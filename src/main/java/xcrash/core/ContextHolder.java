package xcrash.core;

import android.content.Context;

/**
 * The app context of the crash SDK.
 */
public class ContextHolder {
    /**
     * Must be set before BitmapWriter.remove runs, which reads it.
     */
    static Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
