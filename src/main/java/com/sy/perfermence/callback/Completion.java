package com.sy.perfermence.callback;

/**
 * Init result: (true, server_time, exception JSONObject) or (false, "", null).
 */
public interface Completion {
    void callBack(boolean success, String msg, Object data);
}
