package xcrash.callback;

/**
 * Told when the crash config has been loaded (or could not be).
 */
public interface CrashCallbackListener {
    /**
     * ConfigManager.loadConfig calls this on its worker thread, even when loading failed.
     */
    void onInit();

    void onRelease();
}
