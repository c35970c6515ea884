package com.taldalia.module_oaid;

/**
 * An OAID helper of one MSA SDK version.
 */
public interface IMiitHelper {
    String getOaid();
}
