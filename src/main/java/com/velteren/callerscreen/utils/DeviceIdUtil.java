/*
 * Builds an MD5-hashed device identifier from a prefix of build-property digits plus the best ID
 * available. In order that is the advertising ID, then serial plus ANDROID_ID before API 26, then
 * a UUID kept in the public Downloads/BlingCall folder, then a UUID kept in AppPreferences. The
 * folder copy is a text file before API 30 and a MediaStore download with an image/png MIME type
 * from API 30. getUUIDFromSD reads any stored UUID first and writes a new one only when none is
 * found, so repeated calls reuse the same value.
 */
package com.velteren.callerscreen.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import com.velteren.callerscreen.FlashApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdUtil {
    private static final String DEVICE_UUID_FILE_NAME = "device_id.txt";
    private static final String DEVICE_UUID_SAVE_PNG_NAME = "device_id";
    private static final String DEVICE_UUID_GET_PNG_NAME = "device_id.png";

    /**
     * Blocking, because the advertising ID lookup runs synchronously. Called on the main thread,
     * getAdvertisingIdInfo throws; the catch below handles that and leaves the advertising ID
     * empty.
     */
    public static String getZtId(Context context) {
        String strIdentifyCode = "35";
        String uniqueId = "";
        //SDK小于26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                // The "" prefix turns a null value into the text "null" instead of throwing.
                String serial = "" + Build.SERIAL;
                String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                uniqueId = (serial + androidId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 每个设备属性长度的个位数依次拼接
        strIdentifyCode = strIdentifyCode + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        String advertisingId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = adInfo.getId();
            if (null == advertisingId) {
                advertisingId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty ID, or one containing eight zeros in a row, is treated as unavailable.
        // Otherwise the advertising ID replaces the serial-based value.
        if (advertisingId.equals("") || advertisingId.contains("00000000")) {
            // A non-empty pre-26 serial plus ANDROID_ID value takes priority over both stored-UUID
            // fallbacks.
            if (uniqueId.equals("")) {
                // 非正常情况，将无法获取的ID存储在SD卡上备份还原
                // 备份还原的前提是需要同意过存储权限授权
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String strUUID = getUUIDFromSD();
                    if (strUUID == null || strUUID.equals("")) {
                        // When reading and saving both fail, the literal "uniqueId" is used, so
                        // such devices differ only in their digit prefix.
                        uniqueId = "uniqueId";
                    } else {
                        uniqueId = strUUID;
                        if (LogE.isLog) LogE.e("tony", "strUUID:" + strUUID);
                    }
                } else {
                    // 没有存储权限时，先在preferences中取，取不到就随机生成一个
                    if (!"".equals(AppPreferences.getRandomUUID())) {
                        uniqueId = AppPreferences.getRandomUUID();
                    } else {
                        uniqueId = (UUID.randomUUID().toString());
                        AppPreferences.setRandomUUID(uniqueId);
                    }
                }
            }
        } else {
            uniqueId = advertisingId;
        }
        strIdentifyCode += uniqueId;
        // Hashes the digit prefix followed by the chosen ID, for example "35" + twelve digits +
        // advertising ID.
        return MD5.getMD5(strIdentifyCode);
    }

    /**
     * Returns the stored UUID, or else a freshly generated one once it is saved. If saving fails
     * it returns "", and exceptions also give "".
     */
    public static String getUUIDFromSD() {
        String strUUID = "";
        try {
            strUUID = recoverDeviceUuidFromSD();
            if (strUUID == null || strUUID.equals("")) {
                String uuid = UUID.randomUUID().toString();
                if (saveDeviceUuidToSD(uuid)) {
                    strUUID = uuid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strUUID;
    }

    /**
     * @return 从sd卡恢复设备唯一识别编号
     * 1、文件不存在或读取失败时返回null。
     * 2、存在时从sd卡读取设备唯一识别编号,读取成功返回设备唯一识别编号
     */
    private static String recoverDeviceUuidFromSD() {
        // Returns null when the file or folder is missing, or when reading throws. From API 30 the
        // value comes from the MediaStore image entry named device_id.png.
        String UuidString = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //android r 使用mediastore
                return getImageIns(FlashApplication.getInstance(), DEVICE_UUID_GET_PNG_NAME);
            } else {
                String sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "BlingCall";
                File dir = new File(sdcardPath);
                File file = new File(dir, DEVICE_UUID_FILE_NAME);
                if (dir.exists() && file.exists()) {
                    try (FileReader fileReader = new FileReader(file)) {
                        StringBuilder sb = new StringBuilder();
                        // Reads the file in 100-char chunks until read returns -1, so content of
                        // any length is collected whole.
                        char[] chars = new char[100];
                        int read;
                        while ((read = fileReader.read(chars)) > 0) {
                            sb.append(chars, 0, read);
                        }
                        UuidString = sb.toString();
                        return UuidString;
                    }
                } else {
                    // UuidString is still null here, so a missing folder or file yields null.
                    return UuidString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when the whole UUID was written. From API 30 the result comes from
     * saveFileByMediaStore.
     */
    private static boolean saveDeviceUuidToSD(String deviceUuidString) {
        boolean isSaveSuccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //android r 使用mediastore
            return saveFileByMediaStore(DEVICE_UUID_SAVE_PNG_NAME, deviceUuidString);
        } else {
            String fileName = DEVICE_UUID_FILE_NAME;
            String sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "BlingCall";
            File dir = new File(sdcardPath);
            // The mkdirs result is not checked. If the folder cannot be made, the FileOutputStream
            // constructor throws, which is caught and gives false.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(sdcardPath, fileName);
            FileOutputStream fileOutputStream = null;
            try {
                if (file.exists()) {
                    // Deletes any existing file so that its contents are replaced.
                    file.delete();
                }
                // getBytes uses the platform default charset. A UUID string is plain ASCII, so the
                // bytes are the same under any common charset.
                ByteArrayInputStream ins = new ByteArrayInputStream(deviceUuidString.getBytes());
                fileOutputStream = new FileOutputStream(file);
                byte[] isBuff = new byte[1024];
                int isRead = 0;
                while ((isRead = ins.read(isBuff)) != -1) {
                    fileOutputStream.write(isBuff, 0, isRead);
                }
                fileOutputStream.flush();
                ins.close();
                isSaveSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
            return isSaveSuccess;
        }
    }

    /**
     * 适配Android 10文件存储:使用MediaStore api将字符串保存到Download目录下的文件中。
     *
     * @param displayName 保存的文件名称。
     * @param saveString 保存的内容。
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean saveFileByMediaStore(String displayName, String saveString) {
        // Returns false when the MediaStore insert gives no Uri or a write throws, and true
        // otherwise.
        Uri uri = null;
        InputStream is = null;
        OutputStream os = null;
        ContentValues values = new ContentValues();
        ContentResolver resolver = FlashApplication.getInstance().getContentResolver();
        values.put(MediaStore.DownloadColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.DownloadColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.DownloadColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + "BlingCall");
        // Each call inserts a new Downloads row under Download/BlingCall with the given display
        // name.
        uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        try {
            if (uri == null) {
                return false;
            }
            os = resolver.openOutputStream(uri);
            byte[] write = saveString.getBytes(StandardCharsets.UTF_8);
            // Content over 1024 bytes is copied in 1024-byte chunks, and smaller content is
            // written in one call. Both branches write the same bytes.
            if (write.length > 1024) {
                is = new ByteArrayInputStream(write);
                byte[] isBuff = new byte[1024];
                int isRead = 0;
                while ((isRead = is.read(isBuff)) != -1) {
                    os.write(isBuff, 0, isRead);
                }
            } else {
                os.write(write);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null) is.close();
                // Flushing and closing happen in finally. A failure here is only printed and the
                // method still returns true.
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Only queries on API 29 and above; below that the cursor stays null and "" is returned. Each
     * image whose display name matches is read in full, and the last one read successfully sets
     * the result.
     */
    public static String getImageIns(Context mContext, String displayName) {
        StringBuffer sb;
        ContentResolver cr = mContext.getContentResolver();
        String where = MediaStore.Images.Media.DISPLAY_NAME + "=?";
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where,
                    new String[]{displayName}, null);
        }
        String strReturn = "";
        if (cursor != null && cursor.moveToFirst()) {
            int columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            do {
                int id = cursor.getInt(columnId);
                sb = new StringBuffer("");
                Uri imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
                try (InputStream isImg = mContext.getContentResolver().openInputStream(imgUri)) {
                    int iRead = -1;
                    byte[] b = new byte[1024];
                    while ((iRead = isImg.read(b)) != -1) {
                        // Each 1024-byte chunk is decoded with the default charset, which keeps an
                        // ASCII UUID intact.
                        sb.append(new String(b, 0, iRead));
                    }
                    strReturn = sb.toString();
                    isImg.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return strReturn;
    }

}
