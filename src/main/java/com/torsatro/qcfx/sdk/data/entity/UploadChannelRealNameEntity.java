package com.torsatro.qcfx.sdk.data.entity;

/**
 * v1/issue/userUploadRealName answer; only its success is used.
 */
public class UploadChannelRealNameEntity {
}
