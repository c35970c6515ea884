package com.taldalia.sdk;

import android.content.Context;

import com.taldalia.sdk.log.TaldaLiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the TaldaLia host SDK's event bus: the host fires its events to the listeners. */
public class EventHandler {

    private static final EventHandler instance = new EventHandler();
    private final List<IEventListener> listeners = new CopyOnWriteArrayList<>();

    public static EventHandler getInstance() {
        return instance;
    }

    public void addListener(IEventListener listener) {
        listeners.add(listener);
    }

    public void makeCallLog(String call) {
        TaldaLiaLog.d("call: " + call);
    }

    /** The host's side: hands one event to every listener. */
    public void fire(Context context, int event, boolean result, String message, Object data) {
        for (IEventListener listener : listeners) {
            listener.onEvent(context, event, result, message, data);
        }
    }
}
