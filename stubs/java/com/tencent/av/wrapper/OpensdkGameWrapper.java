// Stand-in for the Tencent voice SDK's game wrapper: no voice here.
package com.tencent.av.wrapper;

import android.content.Context;

public class OpensdkGameWrapper {
    public OpensdkGameWrapper(Context context) {
    }

    public static void loadSdkLibrary() {
    }

    public void initOpensdk() {
    }
}
