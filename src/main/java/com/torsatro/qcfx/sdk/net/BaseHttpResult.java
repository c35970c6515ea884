package com.torsatro.qcfx.sdk.net;

/**
 * The server's envelope: {"code":200,"msg":"","data":...}; any other code is a business error
 * whose msg is shown as it is.
 */
public class BaseHttpResult<T> {
    /**
     * On any other code, data is null because ResponseConverterFactory drops it.
     */
    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
