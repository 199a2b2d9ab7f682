/*
 * Builds the on-device locations of phone-number metadata, carrier and geocoding data, all rooted
 * in the files directory of the running application instance. Each path field is a fixed suffix
 * appended to that root, so every location moves together if the root changes.
 */
package com.torteren.libphone;

import com.velteren.callerscreen.FlashApplication;

public class Util {
    public static final String path;

    static {
        // Runs at class initialization, so the application instance must already exist when Util
        // is first touched. The static initializers run in textual order, so this assignment
        // happens before the path fields below read it.
        path = FlashApplication.getInstance().getFilesDir().getPath();
    }

    final static String phoneNumberMetadataPath = Util.path + "/phonenumbers/PhoneNumberMetadataProto";
    final static String singleFileMetadataPath = Util.path + "/phonenumbers/SingleFilePhoneNumberMetadataProto";
    final static String alternateFormatsPath = Util.path + "/phonenumbers/PhoneNumberAlternateFormatsProto";
    final static String shortNumberMetadataPath = Util.path + "/phonenumbers/ShortNumberMetadataProto";

    /**
     * The location of the carrier data.
     */
    final static String carrierDataPath = Util.path + "/carrier/";

    /**
     * The location of the geocoding data.
     */
    final static String geocodingDataPath = Util.path + "/geocoding/";

}
