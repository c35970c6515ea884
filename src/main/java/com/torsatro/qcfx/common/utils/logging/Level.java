package com.torsatro.qcfx.common.utils.logging;

/**
 * Each level prints what the one before it prints, plus more. NONE prints nothing.
 */
public enum Level {
    NONE, BASIC, HEADERS, BODY
}
