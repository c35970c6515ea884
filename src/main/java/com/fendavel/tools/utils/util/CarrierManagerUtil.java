package com.fendavel.tools.utils.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class CarrierManagerUtil {

    /**
     * The carrier from the SIM's MCC+MNC.
     */
    public static String getCellularOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service is treated like no SIM.
        String operator = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return "无卡";
        }
        // Three codes share one carrier. Any other non-empty code, foreign ones included, gets the
        // last label.
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            return "中国移动";
        } else if (operator.equals("46001")) {
            return "中国联通";
        } else if (operator.equals("46003")) {
            return "中国电信";
        }
        return "其它";
    }
}
