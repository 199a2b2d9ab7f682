/*
 * Reversible text scrambling built on MyBase64. Encoding Base64-encodes the string's bytes, then
 * shifts each digit or letter forward by its index mod 5 within the ring 0-9, A-Z, a-z, with z
 * wrapping back to 0. Decoding undoes the shift and Base64-decodes the result. Other characters
 * such as '+', '/' and '=' pass through unchanged but still count toward the index, so both
 * directions use the same position for each character.
 */
package com.velteren.callerscreen.utils;

public class HappyBase64 {
    /**
     * 将ascii码转换为字符串
     *
     * @param value 以逗号分隔的ascii码
     * @return 字符串
     */
    public static String asciiToString(String value) {
        // sbu is created before the split, so null or non-numeric input returns the characters
        // parsed so far, possibly "", instead of throwing.
        StringBuffer sbu = null;
        try {
            sbu = new StringBuffer();
            String[] chars = value.split(",");
            for (int i = 0; i < chars.length; i++) {
                sbu.append((char) Integer.parseInt(chars[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbu.toString();

    }

    /*
    获取密码并解析
    encryptCode为密码
    */

    //计算出真实的ascii来，解析出来
    public static String happy_base64_decode(String encryptCode) {
        char[] array = encryptCode.toCharArray();
        StringBuilder encryp_value = new StringBuilder();
        for (int i = 0; i < array.length; i++) {//遍历字符串的字符
            int ascii = encryptCode.charAt(i);//获取当前字符的ascii码
            if ((ascii >= 48 && ascii <= 57) || (ascii >= 65 && ascii <= 90) || (ascii >= 97 && ascii <= 122)) {

                // Example: 'c' (99) at index 3 gives 96, which is below 'a' and comes from a
                // lowercase letter, so it wraps to 90 ('Z'). Encoding 'Z' at index 3 gives 93,
                // which maps to 99 ('c').
                int shifted = ascii - (i % 5);//如果ascii是小写字母或者大写字母或者数字，就再减去 i%5 得到的数，i%5的值只会是 {0,1,2,3,4}其中的一个数
                if (shifted < 48) {//如果ascii码比0还小，就从ascii码的最尾巴往前移
                    ascii = 122 - (48 - shifted) + 1;
                } else if (ascii >= 65 && shifted < 65) {//如果大写字母减后比A还小,就从9往前移
                    ascii = 57 - (65 - shifted) + 1;
                } else if (ascii >= 97 && shifted < 97) {//如果小写字母减后比a还小,就从Z往前移
                    ascii = 90 - (97 - shifted) + 1;
                } else {
                    ascii = shifted;
                }
            }
            try{
                encryp_value.append(asciiToString(String.valueOf(ascii)));//然后再还原成字符拼起来
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        String plain_code = "";
        try {
            // The bytes become a String in the platform default charset, matching getBytes() in
            // the encoder. If decoding fails, "" is returned.
            plain_code = new String(MyBase64.decode(String.valueOf(encryp_value)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain_code;
    }


    /*
    获取密码并解析
    clearCode为明码
    */

    //计算出真实的ascii来，解析出来
    public static String happy_base64_encode(String clearCode) {
        StringBuilder sbu = new StringBuilder();
        String encodeString = MyBase64.encodeBytes(clearCode.getBytes());
        char[] enc_arr = encodeString.toCharArray();
        for (int i = 0; i < enc_arr.length; i++) {//遍历字符串的字符
            int ascii = enc_arr[i];//获取当前字符的ascii码
            if ((ascii >= 48 && ascii <= 57) || (ascii >= 65 && ascii <= 90) || (ascii >= 97 && ascii <= 122)) {
                ascii = ascii + (i % 5);
                if (ascii > 122) {
                    ascii = (ascii - 122) + 48 - 1;
                } else if (ascii > 90 && enc_arr[i] <=90) {
                    ascii = (ascii - 90) + 97 - 1;
                } else if (ascii > 57 && enc_arr[i] <= 57) {
                    ascii = (ascii-57) + 65 - 1;
                }
            }
            sbu.append(asciiToString(String.valueOf(ascii)));
        }
        return sbu.toString();
    }


}
