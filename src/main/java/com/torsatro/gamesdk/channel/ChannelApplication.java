package com.torsatro.gamesdk.channel;

import android.app.Application;

/**
 * The channel module's Application, base of QCFXApplication.
 */
public class ChannelApplication extends Application {
}
