// Stand-in for the OAID library (com.github.gzuliyujiang.oaid): a device that offers no OAID.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        // Always the error, at once; the library gives onOAIDGetComplete where supported.
        getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
    }
}
