package com.game.core;

import com.belvazo.msdk.BelvaZoCore;
import com.game.sdk.GameSdkActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Plays the Lua engine: GameHelper called on the engine's GL thread, and what came back to Lua. */
public class Engine {
    public static GameSdkActivity activity;

    /** The game's activity started afresh (its SDK init follows 2 s later). */
    public static GameSdkActivity start() {
        // Clears state from an earlier test: recorded Lua calls, BelvaZoCore's platform and the
        // TencenCos instance.
        Cocos2dxHelper.luaCalls.clear();
        BelvaZoCore.getInstance().platform = null;
        ReflectionHelpers.setStaticField(TencenCos.class, "instance", null);
        activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        return activity;
    }

    public static int sdk(String name, String param, int intNum, float floatNum, String strNum) throws Exception {
        return onGL(() -> GameHelper.sdkCallFunc(name, param, intNum, floatNum, strNum));
    }

    public static String call(String name, String param, int intNum, String strNum) throws Exception {
        // callFunc always gets 0f as its float argument.
        return onGL(() -> GameHelper.callFunc(name, param, intNum, 0f, strNum));
    }

    /**
     * Runs the call on the GL thread, as the engine does, and waits up to 10 s. An exception
     * inside surfaces as ExecutionException, and a hang as TimeoutException.
     */
    private static <T> T onGL(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        activity.runOnGLThread(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** The Lua callbacks so far, each "NAME INT STR". */
    public static List<String> lua() {
        // The live list, not a copy: it grows as callbacks arrive.
        return Cocos2dxHelper.luaCalls;
    }
}
