/*
 * Extracts the template's zip archive into unzipDir, skipping directory entries and any entry
 * whose resolved path falls outside that directory. After extraction the template info is stored
 * in the database. On the UI thread, the template's 1.mp3 becomes the selected audio if it exists,
 * and then the webm download starts. Any exception is only printed, so a failed extraction skips
 * the database and download steps.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.db.TemplatesDb;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.LogE;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压zip文件
 */
class UnzipTemplateTask implements Runnable {
    final TemplatesActivity activity;
    final String unzipDir;
    final TemplatesInfo templateInfo;

    UnzipTemplateTask(TemplatesActivity activity, String unzipDir, TemplatesInfo templateInfo) {
        this.activity = activity;
        this.unzipDir = unzipDir;
        this.templateInfo = templateInfo;
    }

    @Override
    public void run() {
        try {
            File unzipDirFile = new File(unzipDir);
            if (!unzipDirFile.exists()) {
                unzipDirFile.mkdirs();
            }
            ZipFile zipFile = new ZipFile(templateInfo.getZip_path());
            try {
            Enumeration entries = zipFile.entries();
            // One 1 KB buffer is reused for every entry's copy.
            byte[] buffer = new byte[1024];
            while (entries.hasMoreElements()) {
                ZipEntry z = (ZipEntry) entries.nextElement();
                if (z.isDirectory()) {  //判断是否为文件夹
                    continue;
                } else {
                    File newFile = TemplatesActivity.getRealFileName(unzipDir, z.getName());
                    // Canonical-path check: a name such as ../x that resolves outside unzipDir is
                    // skipped rather than written.
                    if (!isInsideDir(unzipDirFile, newFile)) {
                        continue;
                    }
                    // FileOutputStream truncates an existing file, so extracting again overwrites
                    // the earlier contents.
                    FileOutputStream fos = new FileOutputStream(newFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    // Nested finally blocks close the entry stream and then the output stream,
                    // even when a read or write fails.
                    try {
                        BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(z));
                        try {
                            int len = 0;
                            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                                bos.write(buffer, 0, len);
                            }
                        } finally {
                            is.close();
                        }
                    } finally {
                        bos.close();
                    }
                }
            }
            } finally {
                zipFile.close();
            }
            if (LogE.isLog) {
                LogE.e("templates", "解压完成");
            }
            // 将模板信息存入数据库
            TemplatesDb.get().addOrUpdateUserInfoDB(templateInfo);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String soundPath = FilePathUtils.TEMPLATESZIPFILEPAHT + templateInfo.getName() +
                            "/templates/1.mp3";
                    // If the sound file is absent, selectedaudioPath keeps whatever value it had
                    // before.
                    if (new File(soundPath).exists()) {
                        activity.selectedaudioPath = soundPath;
                    }
                    activity.startDownloadWebm(templateInfo);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling prefix from matching: /data/tx/a is not inside
        // /data/t because it does not start with /data/t/.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
