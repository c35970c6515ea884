package com.fendavel.tools.utils.util;

import android.content.Context;
import android.os.Process;

import java.util.Arrays;

/**
 * Multi-open and virtual container check.
 */
public class VirtualApkCheckUtil {

    private static final VirtualApkCheckUtil instance = new VirtualApkCheckUtil();

    public static VirtualApkCheckUtil getSingleInstance() {
        return instance;
    }

    /**
     * Inside a container the process runs under the container app's uid, which does not own
     * this package.
     */
    public boolean isMulti(Context context) {
        // Null when the uid owns no packages, which reads as false. A shared uid that also holds
        // this package also reads as false.
        String[] packages = context.getPackageManager().getPackagesForUid(Process.myUid());
        return packages != null && !Arrays.asList(packages).contains(context.getPackageName());
    }
}
