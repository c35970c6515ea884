package com.tencent.cos.xml.model;

/** Stand-in for the Tencent COS SDK: a result (type only). */
public class CosXmlResult {
}
