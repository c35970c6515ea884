package com.torsatro.qcfx.sdk.mvp;

/**
 * Marks a model (the requests a screen makes).
 */
public interface BaseModel {
}
