// Stand-in for the FMOD audio engine's Java part: no sound here.
package org.fmod;

import android.content.Context;

public class FMOD {
    public static void init(Context context) {
    }

    public static void close() {
    }
}
