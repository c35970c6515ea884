package com.taldalia.module_oaid;

import android.content.Context;

import com.fendavel.tools.utils.net.AsynchronousOperationUtils;
import com.taldalia.game.util.SharedPreferencesUtils;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;

/**
 * Fetches a package's MSA OAID certificate from the host's server, off the calling thread, and
 * caches it for ConfigUtils.getCacheCertificate.
 */
public class AsyncTaskUtils {

    /**
     * The prefetch at attach time.
     */
    public static void firstGetCertificateContent(String packageName, Context context) {
        secondGetCertificateContent(packageName, context, null);
    }

    /**
     * Calls the listener (when there is one) with the certificate, or "" when the fetch failed.
     */
    public static void secondGetCertificateContent(final String packageName, final Context context,
                                                   final IDataListerner listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cert = "";
                try {
                    cert = AsynchronousOperationUtils.request(TaldaLiaSDK.getInstance().getTaldaLiaServerURL()
                            + "oaid/cert?package=" + packageName, null);
                    SharedPreferencesUtils.setParam(context, ConfigUtils.CERT_KEY, cert);
                } catch (Exception e) {
                    TaldaLiaLog.e("OAID certificate: " + e);
                }
                if (listener != null) {
                    listener.callBackData(cert);
                }
            }
        }).start();
    }
}
