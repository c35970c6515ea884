/*
 * Callback that delivers either a device string on success or a failure code with a message.
 */
package com.fendavel.tools.deviceStr;

public interface IDevStrListener {

    void onSuccess(String dev_str);

    void onFailed(int code, String msg);

}
