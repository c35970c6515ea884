/*
 * Callback for a server-side device string: success passes the string, and failure passes a status
 * code with a message.
 */
package com.fendavel.tools.deviceStr;

public interface IServerDevStrListener {

    void onSuccess(String dev_str);

    void onFailed(int statusCode, String msg);

}
