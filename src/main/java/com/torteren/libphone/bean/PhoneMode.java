package com.torteren.libphone.bean;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;

/**
 * What PhoneUtil.getPhoneNumber found for a number: its international and E.164 forms, its type,
 * and the place (geocoder) and carrier names, each null when the offline data has none.
 */
public class PhoneMode {
    private String format;
    private String formatE164;
    private String geocoder;
    private String carrie;
    private PhoneNumberType phoneNumberType;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormatE164() {
        return formatE164;
    }

    public void setFormatE164(String formatE164) {
        this.formatE164 = formatE164;
    }

    public String getGeocoder() {
        return geocoder;
    }

    public void setGeocoder(String geocoder) {
        this.geocoder = geocoder;
    }

    public String getCarrie() {
        return carrie;
    }

    public void setCarrie(String carrie) {
        this.carrie = carrie;
    }

    public PhoneNumberType getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(PhoneNumberType phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }

    @Override
    public String toString() {
        return format + " " + phoneNumberType + " " + geocoder + " " + carrie;
    }
}
