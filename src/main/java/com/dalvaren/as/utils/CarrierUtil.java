/*
 * Maps the SIM operator code to a CarrierEnum by exact string comparison against fixed lists. Each
 * code appears in only one list, so the order of the checks does not matter.
 */
package com.dalvaren.as.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalvaren.as.enumerate.CarrierEnum;

public class CarrierUtil {

    /**
     * The carrier of the SIM card, from its operator code (MCC+MNC). No SIM or an unknown
     * operator gives NotCarrier.
     */
    public static CarrierEnum getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service is treated like a missing SIM.
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return CarrierEnum.NotCarrier;
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
                || operator.equals("46007") || operator.equals("46008")) {
            return CarrierEnum.ChinaMobile;
        } else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return CarrierEnum.ChinaUnicom;
        } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return CarrierEnum.ChinaTelecom;
        }
        // Any code not listed, including an empty one, ends here.
        return CarrierEnum.NotCarrier;
    }
}
