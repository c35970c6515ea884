// Stand-in for the channel SDK's (com.kyzh.sdk2) listener of the same name.
package com.kyzh.sdk2.listener;

public interface InitListener {
    void success();

    void error();
}
