/*
 * Locates, lists, measures and cleans up the app's video files, on app-specific external storage
 * and in shared public folders. The path constants are built once, when the class loads, and every
 * scan or delete method starts from them. The list builders read each video's length and size with
 * MediaMetadataRetriever, add upload state from UploadDb keyed by the file name without ".mp4",
 * and sort newest first with invertOrderList. The cache cleaner removes the ZIP and WEBM folders
 * and loose files in the app root, but keeps share.mp4 and watermark.png, which saveShare and
 * saveWaterMark write there.
 */
package com.velteren.callerscreen.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.UploadDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilePathUtils {


    /**
     * Every path constant calls FlashApplication.getInstance() during static initialisation, so
     * the application instance must exist before this class is first used.
     */
    public static final String DIYVIDEOFILEPAHT = FlashApplication.getInstance().getExternalFilesDir("") + "/MyDiyVideo/";


    /**
     * Public DCIM folder, scanned together with the app-specific folder above by getDiyList and
     * getDiyUploadedList.
     */
    public static final String DIYVIDEOFILEPAHTNEW = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM) + "/BlingCall/";


    /**
     * Counted by getDraftCounts and hasDraftList and listed by getDraftList; any entry at all
     * counts as a draft.
     */
    public static final String DRAFTVIDEOFILEPAHT = FlashApplication.getInstance().getExternalFilesDir("") + "/MyDraftVideo/";

    /**
     * Unlike most paths here, this one has no trailing slash, so callers must add the separator
     * before a file name.
     */
    public static final String RECORDVIDEOFILEPAHT = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MOVIES) + "/BlingCall";


    /**
     * The app-specific root itself, with no trailing slash; share.mp4 and watermark.png live
     * directly here.
     */
    public static final String VIDEOFILEPAHT = FlashApplication.getInstance().getExternalFilesDir("") + "";

    /**
     * deleteCache deletes this folder and the three below it entirely, contents included.
     */
    public static final String ZIPFILEPAHT = FlashApplication.getInstance().getExternalFilesDir("")+ "/ZIP/";

    public static final String WEBMFILEPAHT = FlashApplication.getInstance().getExternalFilesDir("")+ "/WEBM/";

    public static final String TEMPLATESZIPFILEPAHT = FlashApplication.getInstance().getExternalFilesDir("")+ "/Templates/ZIP/";

    public static final String TEMPLATESWEBMFILEPAHT = FlashApplication.getInstance().getExternalFilesDir("")+ "/Templates/WEBM/";

    public static final String CONTACTSVIDEOCALLERIDPAHT = FlashApplication.getInstance().getExternalFilesDir("") + "/ContactsVideo/";

    public static final String VIDEOCALLEIDRPAHT = FlashApplication.getInstance().getExternalFilesDir("") + "/VideoCallerId/";

    public static final String GRAVITY_DATA_PAHT = FlashApplication.getInstance().getExternalFilesDir("")+ "/GravityData/";


    /**
     * Picks the largest unit whose threshold the size reaches and always prints two decimals: 512
     * gives "512.00B", 1536 gives 1536/1024 = "1.50KB", 5242880 gives "5.00MB".
     */
    public static String FormetFileSize(long fileS) {
        NumberFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled first because the "#.00" pattern would otherwise print ".00B".
        if (fileS == 0) {
            return "0B";
        }
        // The bounds are 1024, 1024² and 1024³, so sizes use binary units.
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }


    /**
     * Returns false, without touching newPath, when the source is missing, is not a regular file
     * or cannot be read. Returns true only after every byte is copied. Any I/O failure, such as a
     * missing parent folder for newPath, is printed and also gives false. An existing target is
     * overwritten.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            try (FileInputStream fileInputStream = new FileInputStream(oldPath);    //读入原文件
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[1024];
            int byteRead;
            // Copies in 1 KB chunks and writes only byteRead bytes, so a short final read leaves
            // no stale bytes from the buffer.
            while (-1 != (byteRead = fileInputStream.read(buffer))) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 清除缓存（保留分享视频和水印图片）
     */
    public static void deleteCache() {
        // Order matters: the four folders go first, then the loose root files, then the download
        // records, so database rows are cleared only after the files are gone. An exception at any
        // step skips every later step.
        File zip = new File(ZIPFILEPAHT);
        File webm = new File(WEBMFILEPAHT);
        File zipTemplates = new File(TEMPLATESZIPFILEPAHT);
        File webmTemplates = new File(TEMPLATESWEBMFILEPAHT);

        try {
            deleteDirWihtFile(zip);
            deleteDirWihtFile(webm);
            deleteDirWihtFile(zipTemplates);
            deleteDirWihtFile(webmTemplates);

            // Only top-level files of the app root are removed here, so folders such as
            // MyDiyVideo, MyDraftVideo and ContactsVideo survive.
            File file = new File(FlashApplication.getInstance()
                    .getExternalFilesDir("") + "/");
            deleteDownloadVideo(file);

            // Runs only if every file deletion above completed without throwing.
            DownloadDb.get().deleteDownloaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Depth-first: files are deleted, subfolders recurse, and the folder itself goes last. A null,
     * missing or non-folder argument does nothing.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile())
                    file.delete();
                else if (file.isDirectory())
                    deleteDirWihtFile(file);
            }
            // File.delete removes a folder only when it is empty, which is why the contents are
            // cleared first.
            dir.delete();
        }
    }


    /**
     * Removes regular files directly inside dir, except share.mp4 and watermark.png; subfolders
     * and their contents are left alone.
     */
    public static void deleteDownloadVideo(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile() && !"share.mp4".equals(file.getName()) && !"watermark.png".equals(file.getName()))
                    file.delete();
            }
        }
    }


    /**
     * 获取用户制作的视频列表，包括草稿
     *
     * @return 返回视频列表
     */
    public static List<DiyInfo> getDiyList() {
        // Builds the combined list for the user's own videos, with a draft placeholder first when
        // drafts exist. Files come from both DIY folders; an unreadable file is skipped, and an
        // outer failure returns whatever was collected so far.
        File file = new File(DIYVIDEOFILEPAHT);
        File fileNew = new File(DIYVIDEOFILEPAHTNEW);
        List<DiyInfo> diyInfoList = new ArrayList<>();
        try {

            if (file.isDirectory()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        File diyFile = files[i];
                        // Zero-length files are skipped before any metadata is read.
                        if (diyFile.exists() && diyFile.length() > 0) {
                            DiyInfo info = new DiyInfo();
                            // The name with ".mp4" removed is the key for every UploadDb lookup
                            // below, so renaming a file breaks its upload link.
                            info.setName(diyFile.getName().replace(".mp4", ""));
                            info.setPath(diyFile.getAbsolutePath());
                            try {
                            retriever.setDataSource(FlashApplication.getInstance(), Uri.parse(diyFile.getAbsolutePath()));
                            // Any exception here, including a null metadata string passed to
                            // parseLong, skips only this file. The caller still gets the other
                            // entries, sorted, with the draft entry.
                            long videoTime = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            // Only strictly wider videos are landscape; a square 720×720 video
                            // stays portrait.
                            if (height < width) {
                                info.setLandscape(true);
                            }
                            info.setDuration(getDurationString(videoTime));
                            info.setVideoDuration(videoTime);
                            info.setCreateTime(diyFile.lastModified());
                            info.setSize(FormetFileSize(diyFile.length()));
                            // The resource id from the name lookup drives the status and
                            // download-count lookups.
                            if (UploadDb.get().getUploadData(info.getName())) {
                                info.setIsuploaded(true);
                                info.setUploadedMoudle(true);
                                String resourseId = UploadDb.get().getUploadedResourceId(info.getName());
                                info.setUploadedResourseId(resourseId);
                                info.setUploadStatus(UploadDb.get().getUploadedStatus(resourseId));
                                info.setDownloadCount(UploadDb.get().getDownloadCount(resourseId));
                            }
                            diyInfoList.add(info);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // One retriever serves the whole folder and is released after the loop, then the
                // list is sorted newest first.
                retriever.release();
                invertOrderList(diyInfoList);
                if (LogE.isLog)
                    LogE.e("morgan", "diyInfoList:" + diyInfoList.toString());
            }

            if (fileNew.isDirectory()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                File[] files = fileNew.listFiles();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        File diyFile = files[i];
                        if (diyFile.exists() && diyFile.length() > 0) {
                            DiyInfo info = new DiyInfo();
                            info.setName(diyFile.getName().replace(".mp4", ""));
                            info.setPath(diyFile.getAbsolutePath());
                            try {
                            retriever.setDataSource(FlashApplication.getInstance(), Uri.parse(diyFile.getAbsolutePath()));
                            long videoTime = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            if (height < width) {
                                info.setLandscape(true);
                            }
                            info.setDuration(getDurationString(videoTime));
                            info.setVideoDuration(videoTime);
                            info.setCreateTime(diyFile.lastModified());
                            info.setSize(FormetFileSize(diyFile.length()));
                            if (UploadDb.get().getUploadData(info.getName())) {
                                info.setIsuploaded(true);
                                info.setUploadedMoudle(true);
                                String resourseId = UploadDb.get().getUploadedResourceId(info.getName());
                                info.setUploadedResourseId(resourseId);
                                info.setUploadStatus(UploadDb.get().getUploadedStatus(resourseId));
                                info.setDownloadCount(UploadDb.get().getDownloadCount(resourseId));
                            }
                            diyInfoList.add(info);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                retriever.release();
                // The second sort runs over entries from both folders, so the final order mixes
                // them by modification time.
                invertOrderList(diyInfoList);
                if (LogE.isLog)
                    LogE.e("morgan", "diyInfoListNew:" + diyInfoList.toString());
            }

            // The draft entry carries no path or name. Its download count holds the number of
            // drafts, and it is inserted at index 0 after sorting, so it always stays first.
            if (hasDraftList()) {
                DiyInfo info = new DiyInfo();
                info.setDraft(true);
                info.setDownloadCount(getDraftCounts());
                diyInfoList.add(0, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diyInfoList;
    }


    /**
     * 获取用户制作并已上传的视频列表，不包括草稿
     *
     * @return 返回视频列表
     */
    public static List<DiyInfo> getDiyUploadedList() {
        // Same scan as getDiyList over both folders, but it reads only duration, adds only entries
        // UploadDb reports as uploaded, and adds no draft placeholder.
        File file = new File(DIYVIDEOFILEPAHT);
        File fileNew = new File(DIYVIDEOFILEPAHTNEW);

        List<DiyInfo> diyInfoList = new ArrayList<>();
        try {

            if (file.isDirectory()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        File diyFile = files[i];
                        if (diyFile.exists() && diyFile.length() > 0) {
                            DiyInfo info = new DiyInfo();
                            info.setName(diyFile.getName().replace(".mp4", ""));
                            info.setPath(diyFile.getAbsolutePath());
                            try {
                            retriever.setDataSource(FlashApplication.getInstance(), Uri.parse(diyFile.getAbsolutePath()));
                            long videoTime = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            info.setDuration(getDurationString(videoTime));
                            info.setCreateTime(diyFile.lastModified());
                            info.setSize(FormetFileSize(diyFile.length()));
                            if (UploadDb.get().getUploadData(info.getName())) {
                                info.setIsuploaded(true);
                                info.setUploadedMoudle(true);
                                String resourseId = UploadDb.get().getUploadedResourceId(info.getName());
                                info.setUploadedResourseId(resourseId);
                                info.setUploadStatus(UploadDb.get().getUploadedStatus(resourseId));
                                info.setDownloadCount(UploadDb.get().getDownloadCount(resourseId));
                                // Files not found in UploadDb are dropped here rather than added
                                // with default upload fields.
                                diyInfoList.add(info);
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                retriever.release();
                invertOrderList(diyInfoList);
                if (LogE.isLog)
                    LogE.e("morgan", "DiyUploadedList:" + diyInfoList.toString());
            }

            if (fileNew.isDirectory()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                File[] files = fileNew.listFiles();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        File diyFile = files[i];
                        if (diyFile.exists() && diyFile.length() > 0) {
                            DiyInfo info = new DiyInfo();
                            info.setName(diyFile.getName().replace(".mp4", ""));
                            info.setPath(diyFile.getAbsolutePath());
                            try {
                            retriever.setDataSource(FlashApplication.getInstance(), Uri.parse(diyFile.getAbsolutePath()));
                            long videoTime = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            info.setDuration(getDurationString(videoTime));
                            info.setCreateTime(diyFile.lastModified());
                            info.setSize(FormetFileSize(diyFile.length()));
                            if (UploadDb.get().getUploadData(info.getName())) {
                                info.setIsuploaded(true);
                                info.setUploadedMoudle(true);
                                String resourseId = UploadDb.get().getUploadedResourceId(info.getName());
                                info.setUploadedResourseId(resourseId);
                                info.setUploadStatus(UploadDb.get().getUploadedStatus(resourseId));
                                info.setDownloadCount(UploadDb.get().getDownloadCount(resourseId));
                                diyInfoList.add(info);
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                retriever.release();
                invertOrderList(diyInfoList);
                if (LogE.isLog)
                    LogE.e("morgan", "DiyUploadedList:" + diyInfoList.toString());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return diyInfoList;
    }


    /**
     * Counts every entry in the draft folder, subfolders included; a missing or empty folder gives
     * 0.
     */
    public static int getDraftCounts() {
        File fileDraft = new File(DRAFTVIDEOFILEPAHT);
        try {
            if (fileDraft.isDirectory()) {
                File[] draftFiles = fileDraft.listFiles();
                if (draftFiles != null && draftFiles.length != 0) {
                    return draftFiles.length;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * 获取用户制作的草稿列表
     *
     * @return 返回草稿列表
     */
    public static List<DiyInfo> getDraftList() {
        // Lists drafts newest first with duration, time and size; entries whose metadata cannot be
        // read are skipped.
        File fileDraft = new File(DRAFTVIDEOFILEPAHT);
        List<DiyInfo> draftInfoList = new ArrayList<>();
        try {

            if (fileDraft.isDirectory()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                File[] draftFiles = fileDraft.listFiles();
                if (draftFiles != null && draftFiles.length != 0) {
                    for (int i = 0; i < draftFiles.length; i++) {
                        File draftFile = draftFiles[i];
                        // Unlike the DIY scans there is no size check, so zero-length files reach
                        // the metadata read.
                        if (draftFile.exists()) {
                            DiyInfo info = new DiyInfo();
                            info.setName(draftFile.getName().replace(".mp4", ""));
                            info.setPath(draftFile.getAbsolutePath());
                            try {
                            retriever.setDataSource(FlashApplication.getInstance(), Uri.parse(draftFile.getAbsolutePath()));
                            long videoTime = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            info.setDuration(getDurationString(videoTime));
                            info.setCreateTime(draftFile.lastModified());
                            info.setSize(FormetFileSize(draftFile.length()));
                            draftInfoList.add(info);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                retriever.release();
                invertOrderList(draftInfoList);
                if (LogE.isLog)
                    LogE.e("morgan", "DraftList:" + draftInfoList.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return draftInfoList;
    }


    /**
     * Formats milliseconds as HH:mm:ss, or mm:ss when the hour is zero. 65000 gives minute 1,
     * second 5, so "01:05"; 3725000 gives "01:02:05".
     */
    public static String getDurationString(long tim) {
        String result;
        // Hours are taken modulo 24, so 90000000 ms (25 h) shows as "01:00:00".
        long hour = tim % (24 * 1000 * 3600) / (1000 * 3600);
        long minute = tim % (1000 * 3600) / (1000 * 60);
        long second = tim % (1000 * 60) / 1000;
        if (hour < 10) {
            result = "0" + hour;
        } else {
            result = hour + "";
        }

        if (minute < 10) {
            result = result + ":0" + minute;
        } else {
            result = result + ":" + minute;
        }

        if (second < 10) {
            result = result + ":0" + second;
        } else {
            result = result + ":" + second;
        }

        // Replaces the three-part string built above with a two-part one. The last condition
        // covers the case where both parts need a leading zero, since the two checks before it
        // each pad only one part.
        if (hour == 0) {
            result = minute + ":" + second;
            if (minute < 10) {
                result = "0" + minute + ":" + second;
            }
            if (second < 10) {
                result = minute + ":0" + second;
            }
            if (minute < 10 && second < 10) {
                result = "0" + minute + ":0" + second;
            }
        }
        return result;
    }

    /**
     * Returns the current local time as 12 digits, year through minute, so two calls within the
     * same minute give the same name.
     */
    public static String getVideoName() {
        String result;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        Date now = new Date();
        String strNow = sdf.format(now);
        result = strNow;
        return result;
    }

    /**
     * True exactly when getDraftCounts would return more than 0.
     */
    public static boolean hasDraftList() {
        File fileDraft = new File(DRAFTVIDEOFILEPAHT);
        try {
            if (fileDraft.isDirectory()) {
                File[] draftFiles = fileDraft.listFiles();
                if (draftFiles != null && draftFiles.length != 0) {
                    if (LogE.isLog)
                        LogE.e("morgan", "has DraftList");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Exchange sort in place, newest createTime first, O(n²) comparisons. For times [1,3,2]: i=0
     * swaps with j=1 to get [3,1,2]; i=1 swaps with j=2 to get [3,2,1]. Empty or single-element
     * lists are untouched.
     */
    public static void invertOrderList(List<DiyInfo> diyInfoList) {
        DiyInfo info = new DiyInfo();
        for (int i = 0; i < diyInfoList.size() - 1; i++) {
            for (int j = i + 1; j < diyInfoList.size(); j++) {
                // A swap happens only on strictly smaller times, so equal times do not swap with
                // each other directly.
                if (diyInfoList.get(i).getCreateTime() < diyInfoList.get(j).getCreateTime()) {
                    info = diyInfoList.get(i);
                    diyInfoList.set(i, diyInfoList.get(j));
                    diyInfoList.set(j, info);
                }
            }
        }
    }


    /**
     * Copies the raw share video into the app root as share.mp4, overwriting any earlier copy.
     * deleteDownloadVideo keeps this file.
     */
    public static void saveShare(Context context){
        try (InputStream raw = context.getResources().openRawResource(R.raw.share)) {
            File file = new File(FlashApplication.getInstance()
                    .getExternalFilesDir(""), "share.mp4");
            try (FileOutputStream fos = new FileOutputStream(file)) {
            // The whole resource is buffered in memory with 10-byte reads, then written to the
            // file in one call.
            byte[] b = new byte[10];
            int len = 0;
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            while ((len = raw.read(b)) != -1) {
                bao.write(b, 0, len);
            }
            byte[] data = bao.toByteArray();
            fos.write(data);
            bao.close();
            raw.close();
            fos.flush();
            fos.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same copy as saveShare, but for the raw watermark image, written as watermark.png in the app
     * root, which deleteDownloadVideo also keeps.
     */
    public static void saveWaterMark(Context context){
        try (InputStream raw = context.getResources().openRawResource(R.raw.watermark)) {
            File file = new File(FlashApplication.getInstance()
                    .getExternalFilesDir(""), "watermark.png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] b = new byte[10];
            int len = 0;
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            while ((len = raw.read(b)) != -1) {
                bao.write(b, 0, len);
            }
            byte[] data = bao.toByteArray();
            fos.write(data);
            bao.close();
            raw.close();
            fos.flush();
            fos.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
