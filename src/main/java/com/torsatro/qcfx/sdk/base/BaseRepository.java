package com.torsatro.qcfx.sdk.base;

import com.torsatro.qcfx.sdk.mvp.BaseModel;

/**
 * Base of the models that call ApiClient.
 */
public abstract class BaseRepository implements BaseModel {
}
