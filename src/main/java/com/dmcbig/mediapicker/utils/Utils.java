/*
 * Static helpers for the app's UI language. switchLanguage applies a language code to the
 * context's Resources and saves it through AppPreferences. isArabic reads that saved code back to
 * choose a right-to-left layout, and whatLanguage reports the system default language.
 */
package com.dmcbig.mediapicker.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Utils {

    public static void switchLanguage(Context context, String languageString) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // A null code throws NullPointerException here. A code with no case, such as "fa", leaves
        // the current locale unchanged but is still applied and saved, so isArabic later returns
        // true for it.
        switch (languageString) {
            case "en":
                configuration.locale = Locale.ENGLISH;
                break;
            case "ar":
                configuration.locale = new Locale("ar");
                break;
            case "fr":
                configuration.locale = new Locale("fr");
                break;
            case "vi":
                configuration.locale = new Locale("vi");
                break;
            case "hi":
                configuration.locale = new Locale("hi");
                break;
            case "in":
                configuration.locale = new Locale("in");
                break;
            case "ru":
                configuration.locale = new Locale("ru");
                break;
            case "it":
                configuration.locale = new Locale("it");
                break;
            case "pt":
                configuration.locale = new Locale("pt");
                break;
            case "es":
                configuration.locale = new Locale("es");
                break;
            case "de":
                configuration.locale = new Locale("de");
                break;
            case "ur":
                configuration.locale = new Locale("ur");
                break;
            case "bn":
                configuration.locale = new Locale("bn");
                break;
        }
        // Pushes the edited configuration into these Resources so strings loaded afterwards use
        // the new locale; the code is saved only after this call returns.
        resources.updateConfiguration(configuration, displayMetrics);
        AppPreferences.setSwitchLanguage(context, languageString);
    }

    public static Boolean isArabic(Context context) {
        String languageString = AppPreferences.getSwitchLanguage(context);
        // A null or empty saved code means left-to-right; otherwise only ar, fa, iw and ur count
        // as right-to-left.
        if (languageString != null && !"".equals(languageString)) {
            switch (languageString) {
                case "ar":
                case "fa":
                case "iw":
                case "ur":
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    public static String whatLanguage() {

        String language = "";
        // Falls back to the empty string if reading the default locale throws.
        try {

            language = Locale.getDefault().getLanguage();


        } catch (Exception e) {

            e.printStackTrace();
        }

        return language;
    }
}
