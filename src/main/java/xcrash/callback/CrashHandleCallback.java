package xcrash.callback;

/**
 * The app's hook, run while a crash log is written (e.g. to attach its own stack).
 */
public interface CrashHandleCallback {
    /**
     * Takes and returns nothing; the hook acts only through its own side effects.
     */
    void onCrashHandleStart();
}
