// Stand-in for PictureSelector 2.x (com.luck.picture.lib): picking goes through the system picker or
// camera; the picked images are copied into the cache dir and cropped/compressed as the options ask.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** Options of the last started pick; the result Intent of the system picker carries none. */
    static PictureSelectionModel lastModel;
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode, false);
    }

    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode, true);
    }

    /** The images in a picker/camera result Intent; empty when nothing was picked. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel model = lastModel;
        if (data == null || model == null) {
            return result;
        }
        Context context = model.selector.activity.getApplicationContext();
        File dir = new File(context.getCacheDir(), "PictureSelector");
        dir.mkdirs();
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = model.selectionMode == PictureConfig.SINGLE ? 1 : model.maxSelectNum;
        String stamp = "IMG_" + System.currentTimeMillis() + "_";
        try {
            Bundle extras = data.getExtras();
            Object thumbnail = extras != null ? extras.get("data") : null;
            if (uris.isEmpty() && thumbnail instanceof Bitmap) {
                // The camera without EXTRA_OUTPUT returns only its preview bitmap.
                File file = new File(dir, stamp + "0.jpg");
                save((Bitmap) thumbnail, file, 100);
                result.add(media(model, file));
            }
            for (Uri uri : uris) {
                if (uri == null || result.size() >= max) {
                    continue;
                }
                File file = new File(dir, stamp + result.size() + ".jpg");
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                result.add(media(model, file));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static LocalMedia media(PictureSelectionModel m, File file) throws IOException {
        String compressPath = null;
        if (m.enableCrop || m.compress) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                return new LocalMedia(file.getPath(), null);
            }
            if (m.enableCrop) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                if (m.aspectRatioX > 0 && m.aspectRatioY > 0) {
                    int cw = Math.min(w, h * m.aspectRatioX / m.aspectRatioY);
                    int ch = Math.min(h, cw * m.aspectRatioY / m.aspectRatioX);
                    bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
                }
                if (m.cropWidth > 0 && m.cropHeight > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, m.cropWidth, m.cropHeight, true);
                }
            }
            if (!m.enableCrop && file.length() < m.minimumCompressSize * 1024L) {
                compressPath = file.getPath();
            } else {
                File out = new File(file.getParent(), "C_" + file.getName());
                save(bitmap, out, m.enableCrop ? m.cutOutQuality : m.compressQuality);
                compressPath = out.getPath();
            }
        }
        return new LocalMedia(file.getPath(), compressPath);
    }

    private static void save(Bitmap bitmap, File file, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
