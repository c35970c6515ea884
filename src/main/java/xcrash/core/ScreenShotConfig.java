package xcrash.core;

/**
 * Name of the crash screenshot file.
 */
public class ScreenShotConfig {
    private static final ScreenShotConfig instance = new ScreenShotConfig();
    /**
     * One fixed name for every screenshot; nothing here makes it unique.
     */
    private final String fileName = "crash_screenshot.jpg";

    public static ScreenShotConfig getInstance() {
        return instance;
    }

    public String getFileName() {
        return fileName;
    }
}
