/*
 * Writes a string to a file path and reads it back, printing any I/O failure instead of throwing
 * it.
 */
package com.velteren.callerscreen.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class JsonDataUtil {

    public static void exportJson(String json, String path){
        try {
            File file = new File(path);
            //如果存在则删除
            if (file.exists()){
                // Any existing file is removed first, and the bytes are written in the platform
                // default charset.
                file.delete();
            }
            //写入内容
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getJson(String path){
        String result = "";
        StringBuilder sb = new StringBuilder();
        try (FileInputStream fs = new FileInputStream(path);
             BufferedReader bf = new BufferedReader(new InputStreamReader(fs))) {
            String line;
            while ((line = bf.readLine()) != null){
                // Lines are joined without separators, so line breaks are dropped. A missing or
                // unreadable file returns "" or whatever was read before the error.
                sb.append(line);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        result = sb.toString();
        return result;
    }
}
