package com.tencent.cos.xml.exception;

/** Stand-in for the Tencent COS SDK: a failure on the client side. */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
