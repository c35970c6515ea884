package com.torsatro.qcfx.common.channel;

import android.content.Context;

import com.torsatro.qcfx.common.utils.LogUtils;

/**
 * Finds the channel module shipped with the app, if any.
 */
public class ChannelManager {
    private static final String CHANNEL_CLASS = "com.torsatro.gamesdk.channel.ChannelImpl";
    private static ChannelManager instance;
    private Channel channel;

    public static synchronized ChannelManager init(Context context) {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    public void loadChannel(Context context) {
        try {
            channel = (Channel) Class.forName(CHANNEL_CLASS).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            // no channel module: the SDK's own login is used
            channel = null;
            LogUtils.d("无渠道模块: " + e);
        }
    }

    public Channel getChannel() {
        return channel;
    }
}
