// Stand-in for PictureSelector's PictureSelectionModel: the chained options are stored; forResult
// opens the system's picker (or camera) instead of the library's own screens.
package com.luck.picture.lib;

import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;

public class PictureSelectionModel {
    final PictureSelector selector;
    final boolean camera;
    final int chooseMode;
    int themeStyleId;
    PictureParameterStyle pictureStyle;
    PictureCropParameterStyle cropStyle;
    ImageEngine imageEngine;
    boolean isCamera = true;
    int maxSelectNum = 9;
    int minSelectNum;
    int imageSpanCount = 4;
    int selectionMode = PictureConfig.MULTIPLE;
    boolean singleDirectReturn;
    boolean previewImage = true;
    boolean enableCrop;
    boolean circleDimmedLayer;
    int aspectRatioX;
    int aspectRatioY;
    boolean showCropFrame = true;
    boolean showCropGrid = true;
    boolean freeStyleCropEnabled;
    boolean dragFrame = true;
    boolean rotateEnabled = true;
    boolean scaleEnabled = true;
    boolean compress;
    int compressQuality = 80;
    int minimumCompressSize = 100;
    int cutOutQuality = 90;
    int cropWidth;
    int cropHeight;

    PictureSelectionModel(PictureSelector selector, int chooseMode, boolean camera) {
        this.selector = selector;
        this.chooseMode = chooseMode;
        this.camera = camera;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        this.themeStyleId = themeStyleId;
        return this;
    }

    public PictureSelectionModel setPictureStyle(PictureParameterStyle style) {
        pictureStyle = style;
        return this;
    }

    public PictureSelectionModel setPictureCropStyle(PictureCropParameterStyle style) {
        cropStyle = style;
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel isSingleDirectReturn(boolean singleDirectReturn) {
        this.singleDirectReturn = singleDirectReturn;
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean previewImage) {
        this.previewImage = previewImage;
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circleDimmedLayer) {
        this.circleDimmedLayer = circleDimmedLayer;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        showCropFrame = show;
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        showCropGrid = show;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        freeStyleCropEnabled = enabled;
        return this;
    }

    public PictureSelectionModel isDragFrame(boolean dragFrame) {
        this.dragFrame = dragFrame;
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        return this;
    }

    public PictureSelectionModel isCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel compressQuality(int quality) {
        compressQuality = quality;
        return this;
    }

    /** Size in KB under which a picked image is not recompressed. */
    public PictureSelectionModel minimumCompressSize(int sizeKb) {
        minimumCompressSize = sizeKb;
        return this;
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        cutOutQuality = quality;
        return this;
    }

    public PictureSelectionModel cropImageWideHigh(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        return this;
    }

    /** Opens the system picker (or camera); the result comes back to the activity's onActivityResult. */
    public void forResult(int requestCode) {
        Intent intent;
        if (camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(chooseMode == PictureMimeType.ofImage() ? "image/*" : "*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            if (selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        PictureSelector.lastModel = this;
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
