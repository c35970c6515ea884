// Stand-in for the Cocos2d-x engine's helper: the Lua call stack (none here) and a record of what reached Lua.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxHelper {
    /** Each Lua callback as "NAME INT STR", in order; the native stand-in adds them. */
    public static final List<String> luaCalls = new CopyOnWriteArrayList<>();

    public static String getLuaCallStack() {
        return "";
    }

    private static void recordLuaCall(String name, int intArg, String strArg) {
        luaCalls.add(name + " " + intArg + " " + strArg);
    }
}
