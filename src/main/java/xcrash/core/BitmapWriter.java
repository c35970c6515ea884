package xcrash.core;

import java.io.File;

/**
 * Local crash screenshots, kept in the cache folder until uploaded.
 */
public class BitmapWriter {
    private static final BitmapWriter instance = new BitmapWriter();

    public static BitmapWriter getInstance() {
        return instance;
    }

    // path is the upload key <session id>/<file name>
    public void remove(String path) {
        // Only the last path part is used, so "s1/a.jpg" deletes a.jpg in the cache folder;
        // failure is ignored.
        new File(ContextHolder.context.getCacheDir(), new File(path).getName()).delete();
    }
}
