/*
 * Callback interface delivering a NotchProperty result to its caller.
 */
package com.fendavel.tools.core;

/**
 * 用于获取NotchProperty对象的回调
 */
public interface OnNotchCallBack {
    void onNotchPropertyCallback(NotchProperty notchProperty);
}
