package com.taldalia.module_oaid;

/**
 * Receives the OAID certificate, "" when it could not be fetched.
 */
public interface IDataListerner {
    void callBackData(String coreCertificate);
}
