package com.velteren.callerscreen.utils;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;

/**
 * Names cache files for video URLs.
 */
public class MyFileNameGenerator  implements FileNameGenerator {
    private static final int MAX_EXTENSION_LENGTH = 4;

    private String getExtension(String url) {
        String extension = "";
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        boolean isExtensionPossible = dotIndex != -1 && dotIndex > slashIndex;
        // Accepts an extension of at most MAX_EXTENSION_LENGTH characters. Example: "a/b.mp4" has
        // length 7 and the dot at 3, so 3+2+4 = 9 > 7 and the extension is "mp4".
        boolean isExtensionLengthAcceptable = (dotIndex + 2 + MAX_EXTENSION_LENGTH) > url.length();
        if (isExtensionPossible && isExtensionLengthAcceptable) {
            extension = url.substring(dotIndex + 1, url.length());
        }
        return extension;
    }

    @Override
    public String generate(String url) {

        //文件后缀名
        String extension = getExtension(url);
        //url最后一个点的位置
        int indexPoint = url.lastIndexOf('.');


        //长度
        int lenth = 18;
        String spiltStrK = extension;
        String spiltStrName = "";
        // When the last dot is past index 18, the name is the MD5 of the url, then "_", then the
        // 18 characters before that dot plus everything after it. Example: a dot at 30 gives the
        // MD5, "_" and url.substring(12).
        if (url.length() > lenth && indexPoint > lenth) {
            //如果路径最后一个点前面大于18位的话就取最后一个点前18个字符起的部分
            spiltStrName = ProxyCacheUtils.computeMD5(url) + "_" + url.substring(indexPoint - lenth);
        } else {
            //否则用url的MD5作为名称
            String spiltUrlName = ProxyCacheUtils.computeMD5(url);
            //如果后缀名不为空，生成的名称加上后缀名
            if (!TextUtils.isEmpty(spiltStrK)) {
                // The MD5 name keeps the extension only when getExtension accepted it.
                spiltUrlName = spiltUrlName + "." + spiltStrK;
            }
            spiltStrName = spiltUrlName;
        }
        return spiltStrName;
    }
}
