package com.tencent.cos.xml.model;

/** Stand-in for the Tencent COS SDK: a request (type only). */
public class CosXmlRequest {
}
