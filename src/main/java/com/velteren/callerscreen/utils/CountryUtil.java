/*
 * Works out the user's country code by trying the SIM country, then Utils.getLocalCountry, then
 * the network country. It returns the first non-empty result, and null when all three are empty or
 * an exception escapes. isUSA builds on that result. Both lookups use the application instance as
 * their context.
 */
package com.velteren.callerscreen.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.velteren.callerscreen.FlashApplication;

public class CountryUtil {

    // 获取用户的国家ISO码
    public static String getCountryISO() {
        try {
            String countryISO = getSimCountryISO(FlashApplication.getInstance());
            if (LogE.isLog) LogE.e("country", "countryISO=" + countryISO);
            // The helpers return "" on failure, so an empty value counts as missing and the next
            // source is tried.
            if (countryISO != null && !"".equals(countryISO)) {
                return countryISO;
            }
            String country = Utils.getLocalCountry();
            if (LogE.isLog) LogE.e("country", "country=" + country);
            if (country != null && !"".equals(country)) {
                return country;
            }
            String networkCountryISO = getNetworkCountry(FlashApplication.getInstance());
            if (networkCountryISO != null && !"".equals(networkCountryISO)) {
                return networkCountryISO;
            }
            // Reached only when the SIM, locale and network sources all give null or "".
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 用户是否在美国
    public static boolean isUSA() {
        // The comparison is exact and case-sensitive. The SIM and network codes are uppercased,
        // while the locale value is compared as Utils returns it.
        return "US".equals(getCountryISO());
    }

    //获取网络国家
    private static String getNetworkCountry(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = "";
        if (tm != null) {
            // No try block here, so an exception goes up to getCountryISO's catch, which returns
            // null.
            countryIso = tm.getNetworkCountryIso().toUpperCase();
        }
        return countryIso;
    }

    //获取sim卡国家
    private static String getSimCountryISO(Context mContext) {
        String countryIso = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryIso = tm.getSimCountryIso().toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryIso;
    }

}
