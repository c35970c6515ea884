package com.tencent.cos.xml.exception;

/** Stand-in for the Tencent COS SDK: an error answered by the service (the local store gives none). */
public class CosXmlServiceException extends Exception {
}
