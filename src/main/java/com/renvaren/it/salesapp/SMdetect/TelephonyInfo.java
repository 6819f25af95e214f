package com.renvaren.it.salesapp.SMdetect;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * What the phone tells of its SIM slots: subscriber id (IMSI), network operator code and whether
 * the card is ready. Slot 1 comes from TelephonyManager's own calls; slot 2 only where the phone
 * offers slot-indexed ones. Whatever the phone refuses to tell reads as null or false.
 */
public class TelephonyInfo {
    private String imsiSIM1;
    private String imsiSIM2;
    private String networkSIM1;
    private String networkSIM2;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;

    public static TelephonyInfo getInstance(Context context) {
        TelephonyInfo info = new TelephonyInfo();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return info;
        }
        try {
            info.imsiSIM1 = tm.getSubscriberId();
        } catch (Exception e) {
            info.imsiSIM1 = null;
        }
        info.networkSIM1 = tm.getSimOperator();
        info.isSIM1Ready = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        info.imsiSIM2 = (String) bySlot(tm, "getSubscriberId", 1);
        info.networkSIM2 = (String) bySlot(tm, "getSimOperator", 1);
        Object state = bySlot(tm, "getSimState", 1);
        info.isSIM2Ready = state != null && (Integer) state == TelephonyManager.SIM_STATE_READY;
        return info;
    }

    /**
     * Calls the slot-indexed form of a TelephonyManager call (NAMEGemini(int) or NAME(int)).
     */
    private static Object bySlot(TelephonyManager tm, String name, int slot) {
        for (String method : new String[]{name + "Gemini", name}) {
            try {
                Method m = tm.getClass().getMethod(method, int.class);
                return m.invoke(tm, slot);
            } catch (Exception e) {
                // not offered by this phone, or refused
            }
        }
        return null;
    }

    public String getImsiSIM1() {
        return imsiSIM1;
    }

    public String getImsiSIM2() {
        return imsiSIM2;
    }

    public String isSIM1Numbr() {
        return networkSIM1;
    }

    public String isSIM2Numbr() {
        return networkSIM2;
    }

    public boolean isSIM1Ready() {
        return isSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return isSIM2Ready;
    }

    public boolean isDualSIM() {
        return imsiSIM2 != null;
    }
}
