/*
 * Looks up a phone number in an offline number database through PhoneUtil and hands back its
 * location text. callOfflineSearchNumber starts an AsyncTask on the shared thread pool. Its
 * background step reads the current country code, runs the public SearchNumber, which derives the
 * ISO code and calls the private overload, and logs analytics events about the result. The
 * geocoder string, or an empty string, then reaches the callback on the main thread in
 * onPostExecute. Both the task and SearchNumber read the current code from SingletonHelper, so it
 * has to be set before a lookup.
 */
package com.velteren.callerscreen.offlinephone;

import android.os.AsyncTask;

import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.torteren.libphone.PhoneUtil;
import com.torteren.libphone.bean.PhoneMode;
import com.torteren.libphone.language.LanguageUtil;

public class OfflinePhoneManager {

    /**
     * Static nested class, so it holds no reference to an outer instance; its only state is the
     * callback given at construction.
     */
    private static class OfflineSearchNumberTask extends AsyncTask<String, Void, String> {

        private SearchNumberOfflineDataCallBack callback;

        OfflineSearchNumberTask(SearchNumberOfflineDataCallBack callback) {
            this.callback = callback;
        }


        @Override
        protected String doInBackground(String... number) {

            // Only the first argument is used; callOfflineSearchNumber passes exactly one.
            String normalNumber = number[0];

            String code = SingletonHelper.getCurrentCode().getCountry_code();
            if (LogE.isLog) {
                LogE.e("wbb", "searchContact: 离线查询");
            }
            //离线数据库查询
            if (PhoneUtil.isHaveData()) {

                // Counted only when the offline data is present; otherwise the task skips straight
                // to returning an empty string.
                FirebaseUtils.getInstance().logEvent("search_offline_parser");

                PhoneMode mode = SearchNumber(normalNumber, code);
                if (mode != null) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "PhoneMode:" + mode.toString());
                    }
                    String geocoder = mode.getGeocoder();
                    // The private SearchNumber already turns a null geocoder into an empty string,
                    // so this event fires only for non-empty location text.
                    if (geocoder != null && !"".equals(geocoder)) {
                        FirebaseUtils.getInstance().logEvent("search_offline_parser_guishudi");
                    }

                    // Only three number types produce an event; every other type falls through to
                    // default without logging.
                    if (mode.getPhoneNumberType() != null) {
                        switch (mode.getPhoneNumberType()) {
                            case MOBILE:
                                FirebaseUtils.getInstance().logEvent("number_type_mobile");
                                break;
                            case FIXED_LINE:
                                FirebaseUtils.getInstance().logEvent("number_type_fixed_line");
                                break;
                            case FIXED_LINE_OR_MOBILE:
                                FirebaseUtils.getInstance().logEvent("number_type_fixed_line_or_mobile");
                                break;
                            default:
                                break;
                        }
                    }

                    // The E.164 form is not blanked by the private SearchNumber, hence the null
                    // check. Its plus sign is stripped, for example +15550100 becomes 15550100,
                    // but the result is only logged and not returned.
                    String format = mode.getFormatE164();
                    String formatE164 = format;

                    if (format != null && format.contains("+")) {
                        formatE164 = format.replace("+", "");
                    }
                    if (LogE.isLog) {
                        LogE.e("wbb", "formatE164: " + formatE164);
                    }

                    // Because of the blanking in the private SearchNumber, this value is never
                    // null, so the callback receives either location text or an empty string.
                    return geocoder;
                }
            }

            return "";

        }

        @Override
        protected void onPostExecute(String isBlack) {
            super.onPostExecute(isBlack);
            // Runs on the main thread; the callback is not checked, so a null one throws here.
            callback.DataCallBack(isBlack);
        }
    }

    /**
     * Takes the country code from the caller but the ISO code from SingletonHelper, keeping only
     * the part before the first slash; for example, "US/CA" becomes "US" and "DE" stays "DE".
     */
    public static PhoneMode SearchNumber(String number, String country_code) {
        String iso_code = SingletonHelper.getCurrentCode().getIso_code();
        String split_iso_code;
        if (iso_code.contains("/")) {
            split_iso_code = iso_code.substring(0, iso_code.indexOf("/"));
        } else {
            split_iso_code = iso_code;
        }

        return SearchNumber(number, country_code, split_iso_code);

    }

    private static PhoneMode SearchNumber(String number, String countryCode, String isoCode) {
        // The data check is repeated so direct callers of the public overload also get null when
        // no database is present.
        if (PhoneUtil.isHaveData()) {

            // The result language comes from the app's language preference, mapped through
            // LanguageUtil.
            PhoneMode phoneMode = PhoneUtil.getPhoneNumber(number, isoCode, countryCode, LanguageUtil.switchLanguage(AppPreferences.getSwitchLanguage()));

            if (phoneMode != null) {
                // Null format, geocoder and carrier fields become empty strings, so callers can
                // read them without null checks.
                if (phoneMode.getFormat() == null) {
                    phoneMode.setFormat("");
                }
                if (phoneMode.getGeocoder() == null) {
                    phoneMode.setGeocoder("");
                }
                if (phoneMode.getCarrie() == null) {
                    phoneMode.setCarrie("");
                }
                if (LogE.isLog) {
                    LogE.e("wbb", "mode:" + phoneMode.toString());
                }
                return phoneMode;
            }
        }

        // Null when the database is missing or PhoneUtil finds no match.
        return null;
    }

    public static void callOfflineSearchNumber(String normalizedNumber, SearchNumberOfflineDataCallBack callBack) {
        // Only a failure while starting the task is caught here; an exception inside
        // doInBackground is not.
        try {
            OfflineSearchNumberTask offlineSearchNumberTask = new OfflineSearchNumberTask(callBack);
            // THREAD_POOL_EXECUTOR lets several lookups run at once instead of queueing on
            // AsyncTask's serial default.
            offlineSearchNumberTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, normalizedNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
