package com.torteren.libphone;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.prefixmapper.PhonePrefixMap;
import com.torteren.libphone.bean.PhoneMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Locale;

/**
 * Offline number lookup over the data that OfflineDownloadTask unpacks into the files folder (the
 * paths in Util): libphonenumber's metadata for parsing, formatting and the number type, and the
 * geocoding and carrier prefix files for the place and carrier names.
 */
public class PhoneUtil {
    private static PhoneNumberUtil phoneNumberUtil;

    public static boolean isHaveData() {
        return new File(Util.phoneNumberMetadataPath).getParentFile().isDirectory() && new File(Util.geocodingDataPath).isDirectory();
    }

    private static synchronized PhoneNumberUtil getPhoneNumberUtil() {
        if (phoneNumberUtil == null) {
            // Asked for ".../PhoneNumberMetadataProto_US", it reads the downloaded file of that suffix.
            phoneNumberUtil = PhoneNumberUtil.createInstance(name -> {
                try {
                    return new FileInputStream(Util.phoneNumberMetadataPath + name.substring(name.lastIndexOf('_')));
                } catch (Exception e) {
                    return null;
                }
            });
        }
        return phoneNumberUtil;
    }

    /**
     * Parses the number as dialled in isoCode's region (or, with no isoCode, in the region of the
     * calling code countryCode). Null when it cannot be parsed. A number with no place of its own
     * gets its country's name in the locale's language.
     */
    public static PhoneMode getPhoneNumber(String number, String isoCode, String countryCode, Locale locale) {
        try {
            PhoneNumberUtil util = getPhoneNumberUtil();
            if (isoCode == null || isoCode.isEmpty()) {
                isoCode = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
            }
            PhoneNumber phoneNumber = util.parse(number, isoCode);
            PhoneMode mode = new PhoneMode();
            mode.setFormat(util.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            mode.setFormatE164(util.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
            mode.setPhoneNumberType(util.getNumberType(phoneNumber));
            if (mode.getPhoneNumberType() != PhoneNumberUtil.PhoneNumberType.UNKNOWN) {
                String place = lookup(Util.geocodingDataPath, phoneNumber, locale);
                mode.setGeocoder(place != null ? place : new Locale("", util.getRegionCodeForNumber(phoneNumber)).getDisplayCountry(locale));
                mode.setCarrie(lookup(Util.carrierDataPath, phoneNumber, locale));
            }
            return mode;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The longest-prefix name from the file "prefix_language" in dir (in English when the locale's
     * language has none). As in libphonenumber, numbers of calling code 1 are filed by their area
     * code: 1650 for +1 650.
     */
    private static String lookup(String dir, PhoneNumber number, Locale locale) throws Exception {
        int code = number.getCountryCode();
        int prefix = code != 1 ? code : 1000 + (int) (number.getNationalNumber() / 10000000);
        for (String language : new String[]{locale.getLanguage(), "en"}) {
            File file = new File(dir + prefix + "_" + language);
            if (file.isFile()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    PhonePrefixMap map = new PhonePrefixMap();
                    map.readExternal(in);
                    String name = map.lookup(number);
                    if (name != null && !name.isEmpty()) {
                        return name;
                    }
                }
            }
        }
        return null;
    }
}
