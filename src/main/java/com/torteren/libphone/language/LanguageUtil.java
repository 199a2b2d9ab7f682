/*
 * Chooses which locale to use for carrier-name and geocoding lookups. A lazily created singleton
 * builds two maps once, each from a language key to the calling codes that have data in that
 * language. The lookup methods normalize the locale's language through getLanguage and return the
 * caller's locale only when that key lists the given country code; otherwise they return English.
 * switchLanguage separately expands short language codes into full locales.
 */
package com.torteren.libphone.language;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageUtil {

    private static LanguageUtil instance;           //引用的静态实例

    private Map<String, List<Integer>> geocodingMap = null;

    private Map<String, List<Integer>> carrierMap = null;

    /**
     * 构造函数（内部进行一些初始化操作）
     */
    private LanguageUtil() {
        geocodingMap = LanguageToCountryCodeMap.geocodingCountryCodes();
        carrierMap = LanguageToCountryCodeMap.carrierCountryCodes();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and build the maps only
     * once.
     */
    public synchronized static LanguageUtil getInstance() {
        if (instance == null)
            instance = new LanguageUtil();
        return instance;
    }

    /**
     * Matches exact strings only, so "zh-TW" gives zh_TW while "zh" gives Locale.CHINA, and any
     * unlisted code gives English. A null argument throws NullPointerException.
     */
    public static Locale switchLanguage(String language) {
        if (language.equals("hi")) {
            return new Locale("hi", "IN");
        } else if (language.equals("bn")) {
            return new Locale("bn", "BD");
        } else if (language.equals("fa")) {
            return new Locale("fa", "IR");
        } else if (language.equals("ru")) {
            return new Locale("ru", "RU");
        } else if (language.equals("tr")) {
            return new Locale("tr", "TR");
        } else if (language.equals("in")) {
            return new Locale("in", "ID");
        } else if (language.equals("ms")) {
            return new Locale("ms", "MY");
        } else if (language.equals("zh")) {
            return Locale.CHINA;
        } else if (language.equals("ar")) {
            return new Locale("ar", "IQ");
        } else if (language.equals("es")) {
            return new Locale("es", "ES");
        } else if (language.equals("pt")) {
            return new Locale("pt", "PT");
        } else if (language.equals("th")) {
            return new Locale("th", "TH");
        } else if (language.equals("iw")) {
            return new Locale("iw", "IL");
        } else if (language.equals("de")) {
            return Locale.GERMANY;
        } else if (language.equals("zh-TW")) {
            return new Locale("zh", "TW");
        } else if (language.equals("fr")) {
            return Locale.FRANCE;
        } else if (language.equals("ko")) {
            return Locale.KOREA;
        } else if (language.equals("vi")) {
            return new Locale("vi", "VN");
        } else {
            return Locale.ENGLISH;
        }
    }

    public Locale getCarrierLanguage(Locale locale, String countryCode) {
        try {
            // A non-numeric code throws NumberFormatException here, and a language with no map
            // entry makes get return null and throws on contains. Both are caught and give
            // English.
            int c = Integer.valueOf(countryCode);
            if (carrierMap != null) {
                String language = locale.getLanguage();
                language = getLanguage(locale.getCountry(), language);

                // Example: locale ru_RU with code "375" finds 375 in the ru list and returns
                // ru_RU, while "49" is not listed and gives English.
                if (carrierMap.get(language).contains(c)) {
                    return locale;
                } else {
                    return Locale.ENGLISH;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Locale.ENGLISH;
    }

    public Locale getGeocodingLanguage(Locale locale, String countryCode) {
        try {
            int c = Integer.valueOf(countryCode);
            if (geocodingMap != null) {
                String language = locale.getLanguage();
                language = getLanguage(locale.getCountry(), language);

                // Example: de_AT with "43" returns de_AT; zh_TW looks up the zh_Hant list, so "86"
                // gives English there.
                if (geocodingMap.get(language).contains(c)) {
                    return locale;
                } else {
                    return Locale.ENGLISH;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Locale.ENGLISH;
    }

    public String getLanguage(String country, String language) {
        // Only Chinese is remapped: zh in TW, HK or MO becomes zh_Hant, and every other pair is
        // returned unchanged.
        if ("zh".equals(language)) {
            if ("TW".equals(country) || "HK".equals(country)
                    || "MO".equals(country)) {
                language = "zh_Hant";
            }
        }
        return language;
    }
}
