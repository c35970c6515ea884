package com.tencent.cos.xml.transfer;

/** Stand-in for the Tencent COS SDK: transfer settings (defaults only). */
public class TransferConfig {

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
