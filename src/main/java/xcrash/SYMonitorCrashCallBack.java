/*
 * Caller callback; SdkInitCallback.onInit invokes it with empty texts and SDK readiness.
 */
package xcrash;

public interface SYMonitorCrashCallBack {
    void crashCallBack(String message, String detail, boolean sdkReady);
}
