package com.torteren.libphone.language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanguageToCountryCodeMap {

    /**
     * Maps a language code to the country calling codes for which LanguageUtil.getCarrierLanguage
     * keeps that language instead of English. Keys must be spelled the way
     * LanguageUtil.getLanguage returns them. A language with no key makes the lookup fall back to
     * English.
     */
    static Map carrierCountryCodes() {
        // Capacity 7 becomes a table of 8 with a resize threshold of 6, exactly the six keys
        // below. A seventh key would cause one rehash and nothing worse.
        Map m = new HashMap(7);
        // Double-brace initialization makes each list an anonymous ArrayList subclass; inside this
        // static method it captures no outer instance. The int literals are boxed to Integer,
        // which is what LanguageUtil's contains call compares them against.
        m.put("ar", new ArrayList(1) {{
            add(965); /* Kuwait */
        }});
        m.put("be", new ArrayList(1) {{
            add(375); /* Belarus */
        }});
        m.put("fa", new ArrayList(2) {{
            add(93); /* Afghanistan */
            add(98); /* Iran */
        }});
        m.put("ru", new ArrayList(3) {{
            add(7); /* Russia */
            add(374); /* Armenia */
            add(375); /* Belarus */
        }});
        m.put("zh", new ArrayList(2) {{
            add(86); /* China */
            add(852); /* Hong Kong */
        }});
        m.put("zh_Hant", new ArrayList(2) {{
            add(86); /* China */
            add(852); /* Hong Kong */
        }});
        return m;
    }

    /**
     * This map has the same shape, for geocoding. It lists the calling codes for which
     * LanguageUtil.getGeocodingLanguage keeps each language. Code 82 appears under many languages,
     * so Korean numbers keep most of these locales.
     */
    static Map geocodingCountryCodes() {
        // Capacity 37 becomes a table of 64 with a threshold of 48, enough for the 36 keys below.
        Map m = new HashMap(37);
        m.put("ar", new ArrayList(2) {{
            add(82); /* Korea (Republic of) */
            add(966); /* Saudi Arabia */
        }});
        m.put("be", new ArrayList(1) {{
            add(375); /* Belarus */
        }});
        m.put("bg", new ArrayList(2) {{
            add(82); /* Korea (Republic of) */
            add(359); /* Bulgaria */
        }});
        m.put("bs", new ArrayList(1) {{
            add(387); /* Bosnia and Herzegovina */
        }});
        m.put("ca", new ArrayList(1) {{
            add(82); /* Korea (Republic of) */
        }});
        m.put("cs", new ArrayList(1) {{
            add(82); /* Korea (Republic of) */
        }});
        m.put("de", new ArrayList(5) {{
            add(32); /* Belgium */
            add(41); /* Switzerland */
            add(43); /* Austria */
            add(49); /* Germany */
            add(352); /* Luxembourg */
        }});
        m.put("el", new ArrayList(2) {{
            add(30); /* Greece */
            add(82); /* Korea (Republic of) */
        }});
        m.put("es", new ArrayList(9) {{
            add(34); /* Spain */
            add(52); /* Mexico */
            add(54); /* Argentina */
            add(56); /* Chile */
            add(57); /* Colombia */
            add(58); /* Venezuela (Bolivarian Republic of) */
            add(82); /* Korea (Republic of) */
            add(228); /* Togo */
            add(230); /* Mauritius */
        }});
        m.put("fa", new ArrayList(2) {{
            add(93); /* Afghanistan */
            add(98); /* Iran */
        }});
        m.put("fi", new ArrayList(2) {{
            add(82); /* Korea (Republic of) */
            add(358); /* Finland */
        }});
        m.put("fr", new ArrayList(15) {{
            add(32); /* Belgium */
            add(33); /* France */
            add(41); /* Switzerland */
            add(82); /* Korea (Republic of) */
            add(212); /* Morocco */
            add(222); /* Mauritania */
            add(225); /* Côte d'Ivoire */
            add(228); /* Togo */
            add(229); /* Benin */
            add(230); /* Mauritius */
            add(242); /* Congo */
            add(243); /* Congo (The Democratic Republic of the) */
            add(269); /* Comoros (the Union of the) */
            add(290); /* Saint Helena, Ascension and Tristan da Cunha */
            add(352); /* Luxembourg */
        }});
        m.put("hi", new ArrayList(1) {{
            add(82); /* Korea (Republic of) */
        }});
        m.put("hr", new ArrayList(1) {{
            add(387); /* Bosnia and Herzegovina */
        }});
        m.put("hu", new ArrayList(2) {{
            add(36); /* Hungary */
            add(82); /* Korea (Republic of) */
        }});
        m.put("hy", new ArrayList(1) {{
            add(374); /* Armenia */
        }});
        m.put("id", new ArrayList(1) {{
            add(62); /* Indonesia */
        }});
        m.put("it", new ArrayList(2) {{
            add(39); /* Italy */
            add(41); /* Switzerland */
        }});
        m.put("iw", new ArrayList(2) {{
            add(82); /* Korea (Republic of) */
            add(972); /* Israel */
        }});
        m.put("ja", new ArrayList(2) {{
            add(81); /* Japan */
            add(82); /* Korea (Republic of) */
        }});
        m.put("ko", new ArrayList(1) {{
            add(82); /* Korea (Republic of) */
        }});
        m.put("nl", new ArrayList(2) {{
            add(31); /* Netherlands (Kingdom of the) */
            add(32); /* Belgium */
        }});
        m.put("pl", new ArrayList(2) {{
            add(48); /* Poland */
            add(82); /* Korea (Republic of) */
        }});
        m.put("pt", new ArrayList(8) {{
            add(55); /* Brazil */
            add(82); /* Korea (Republic of) */
            add(238); /* Cabo Verde */
            add(239); /* Sao Tome and Principe */
            add(244); /* Angola */
            add(245); /* Guinea-Bissau */
            add(258); /* Mozambique */
            add(351); /* Portugal */
        }});
        m.put("ro", new ArrayList(3) {{
            add(40); /* Romania */
            add(82); /* Korea (Republic of) */
            add(373); /* Moldova (Republic of) */
        }});
        m.put("ru", new ArrayList(5) {{
            add(7); /* Russia */
            add(82); /* Korea (Republic of) */
            add(373); /* Moldova (Republic of) */
            add(374); /* Armenia */
            add(375); /* Belarus */
        }});
        m.put("sl", new ArrayList(1) {{
            add(82); /* Korea (Republic of) */
        }});
        m.put("sq", new ArrayList(1) {{
            add(383); /* Kosovo, Republic of */
        }});
        m.put("sr", new ArrayList(4) {{
            add(82); /* Korea (Republic of) */
            add(381); /* Serbia */
            add(383); /* Kosovo, Republic of */
            add(387); /* Bosnia and Herzegovina */
        }});
        m.put("sv", new ArrayList(2) {{
            add(46); /* Sweden */
            add(358); /* Finland */
        }});
        m.put("th", new ArrayList(1) {{
            add(66); /* Thailand */
        }});
        m.put("tr", new ArrayList(2) {{
            add(82); /* Korea (Republic of) */
            add(90); /* Türkiye */
        }});
        m.put("uk", new ArrayList(1) {{
            add(82); /* Korea (Republic of) */
        }});
        m.put("vi", new ArrayList(2) {{
            add(82); /* Korea (Republic of) */
            add(84); /* Viet Nam */
        }});
        m.put("zh", new ArrayList(3) {{
            add(82); /* Korea (Republic of) */
            add(86); /* China */
            add(886); /* Taiwan */
        }});
        // "zh_Hant" is not a Locale language code. LanguageUtil.getLanguage produces it for
        // Chinese locales in TW, HK or MO, so those locales are matched against this list rather
        // than "zh".
        m.put("zh_Hant", new ArrayList(2) {{
            add(82); /* Korea (Republic of) */
            add(886); /* Taiwan */
        }});
        return m;
    }
}
