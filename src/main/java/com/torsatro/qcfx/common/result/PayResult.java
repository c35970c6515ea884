package com.torsatro.qcfx.common.result;

/**
 * Pay outcome.
 */
public class PayResult {
    private final Type type;
    private final String errMsg;

    public PayResult(Type type) {
        this(type, "");
    }

    public PayResult(Type type, String errMsg) {
        this.type = type;
        this.errMsg = errMsg;
    }

    public Type getType() {
        return type;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public enum Type {
        SUCCESS, FAILED, CANCEL
    }
}
