/*
 * Shows and edits the current user's profile photo and display name. When the view is posted, it
 * reads the stored user on a pool thread and then fills in the name and the circular avatar on the
 * UI thread. The photo row opens a two-choice dialog. Each choice asks for a permission and then
 * opens PictureSelector's camera or gallery with a square crop and compression; the result comes
 * back under request code 188 and goes through a size check into showImages. The name row starts
 * RenameActivity under request code 999, and the name it returns is shown, saved and passed to
 * RenameManager. After each edit the database is written off the UI thread, then a local
 * UPDATE_USERINFO broadcast is sent on the UI thread.
 */
package com.velteren.callerscreen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.module.user.RenameManager;
import com.velteren.callerscreen.module.user.UploadImageManager;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.GlideEngine;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.PhotoUtils;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;

import java.io.File;
import java.util.List;

/**
 * Listens to clicks on its own back icon, photo row and name row, routed through onClick by view
 * id.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Back icon, turned 180 degrees in onViewPosted when the layout is right-to-left so that the
     * arrow still points backwards.
     */
    private ImageView mSettingBlack;
    private TextView mTvPersonal;
    private FrameLayout mFlPhoto;
    private TextView mTvPhoto;
    private FrameLayout mFlName;
    private TextView mTvName;
    private TextView mTvUserName;
    private ImageView mIvPhoto;
    /**
     * Path of the image to display and upload, set by each onActivityResult branch just before
     * showImages reads it.
     */
    private String upload_image_path;

    /* 拍照的照片存储位置 */
    private File fileUri = new File(FlashApplication.getInstance().getExternalFilesDir("") + "/photo.jpg");
    private Uri imageUri;
    private Uri cropImageUri;
    /**
     * Current name loaded in onViewPosted, passed to RenameActivity as the "user_name" extra;
     * stays null if the database returned no user or the load has not yet finished.
     */
    private String userName;
    private PictureCropParameterStyle mCropParameterStyle;
    private PictureParameterStyle mPictureParameterStyle;
    /**
     * Request code for RenameActivity, matched in onActivityResult to pick up the new name.
     */
    private int request = 999;

    /**
     * These two codes are matched only in the RESULT_OK switch of onActivityResult; both
     * PictureSelector flows here report under 188 instead.
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_GALLERY_REQUEST = 0xa0;

    /**
     * Builds the picker's look from app colours and drawables, read through getContext. It also
     * assigns the mCropParameterStyle field as a side effect, so initView must call this before
     * either picker opens, or the crop style passed to them is null. The local variable shadows
     * the field of the same name, and initView stores the returned value into that field.
     */
    private PictureParameterStyle getDefaultStyle() {
        PictureParameterStyle mPictureParameterStyle = new PictureParameterStyle();
        mPictureParameterStyle.isChangeStatusBarFontColor = false;
        mPictureParameterStyle.isOpenCompletedNumStyle = false;
        mPictureParameterStyle.isOpenCheckNumStyle = false;
        mPictureParameterStyle.pictureStatusBarColor = ContextCompat.getColor(getContext(),R.color.colorPrimaryDark);
        mPictureParameterStyle.pictureTitleBarBackgroundColor = ContextCompat.getColor(getContext(),R.color.colorPrimaryDark);
        mPictureParameterStyle.pictureContainerBackgroundColor = Color.parseColor("#000000");
        mPictureParameterStyle.pictureTitleUpResId = R.drawable.picture_icon_arrow_up;
        mPictureParameterStyle.pictureTitleDownResId = R.drawable.picture_icon_arrow_down;
        mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        mPictureParameterStyle.pictureLeftBackIcon = R.drawable.picture_icon_back;
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(getContext(),R.color.picture_color_white);
        mPictureParameterStyle.pictureCancelTextColor = ContextCompat.getColor(getContext(),R.color.picture_color_white);
        mPictureParameterStyle.pictureAlbumStyle = R.drawable.picture_new_item_select_bg;
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector;
        mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(getContext(),R.color.picture_color_grey);
        mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval;
        mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(getContext(),R.color.picture_color_fa632d);
        mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(getContext(),R.color.picture_color_white);
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(getContext(),R.color.picture_color_fa632d);
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(getContext(),R.color.picture_color_white);
        mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(getContext(),R.color.picture_color_grey);
        mPictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete;
        mPictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox;
        mPictureParameterStyle.pictureOriginalFontColor = ContextCompat.getColor(getContext(),R.color.app_color_white);
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;

        mPictureParameterStyle.pictureNavBarColor = ContextCompat.getColor(getContext(),R.color.colorPrimaryDark);

        mPictureParameterStyle.folderTextColor = Color.parseColor("#4d4d4d");
        mPictureParameterStyle.folderTextSize = 16;

        mCropParameterStyle = new PictureCropParameterStyle(
                ContextCompat.getColor(getContext(), R.color.colorPrimaryDark),
                ContextCompat.getColor(getContext(), R.color.colorPrimaryDark),
                ContextCompat.getColor(getContext(), R.color.colorPrimaryDark),
                ContextCompat.getColor(getContext(), R.color.app_color_white),
                mPictureParameterStyle.isChangeStatusBarFontColor);
        return mPictureParameterStyle;
    }


    /**
     * 判断返回的图片文件大小是否都小于1M
     * @param list
     * @return
     */
    private boolean getFileSizeCanUpload(List<LocalMedia> list) {
        // Integer division rounds down to whole MiB. A 1,048,575-byte file gives 0 and passes,
        // while 1,048,576 bytes gives 1 and stops the loop with false. A null compress path or a
        // file that does not exist counts as length 0 and passes, and an empty list returns true.
        long longSize = 1;
        boolean isImageNoBig =true;
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i).getCompressPath();
            File file = path != null ? new File(path) : null;
            long length = file != null && file.exists() ? file.length() : 0;
            longSize = length / (1024 * 1024);
            if (longSize>= 1) {
                isImageNoBig = false;
                break;
            }
        }
        return isImageNoBig;
    }




    /**
     * True only when external storage reports MEDIA_MOUNTED; the gallery result branch needs this
     * before it resolves a file path.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示添加图片的对话框
     */
    private void showAddPhotoDialog(Activity mContext) {
        final AlertDialog alertDialog;
        // Inflated with a null parent because the AlertDialog owns the view once setView attaches
        // it.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_photo, null);

        TextView tvAddPhoto = (TextView) contentView.findViewById(R.id.tv_add_photo);
        TextView tvTakePhoto = (TextView) contentView.findViewById(R.id.tv_take_photo);
        TextView tvTakeGallery = (TextView) contentView.findViewById(R.id.tv_take_gallery);

        FrameLayout flTakePhoto = (FrameLayout)contentView.findViewById(R.id.fl_take_photo);
        FrameLayout flTakeGallery = (FrameLayout)contentView.findViewById(R.id.fl_take_gallery);

        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        tvAddPhoto.setTypeface(typeface);
        tvTakePhoto.setTypeface(typeface);
        tvTakeGallery.setTypeface(typeface);

        // Cancelable both in the builder and again after show, and touching outside also
        // dismisses, so the user can back out without picking.
        alertDialog = new AlertDialog.
                Builder(mContext, R.style.CustomAlertDialogBackground).setView(contentView).setCancelable(true).create();

        // The dialog is shown only when it has a window. The click listeners below are still
        // attached either way, and they hold this final reference so that they can dismiss it.
        if (alertDialog != null && (alertDialog.getWindow() != null)) {
            alertDialog.show();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
        }

        // Logs an analytics event, starts the camera flow and then dismisses. The permission
        // prompt and the camera run independently of this dialog.
        flTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.getInstance().logEvent("click_take_photo");
                takePhoto();

                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        // Same pattern for the gallery: log, start the permission and picker flow, dismiss.
        flTakeGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.getInstance().logEvent("click_gallery");
                getPhoto();
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Swaps the avatar first from upload_image_path, so the user sees the change at once. The
     * database update and the upload then run independently of each other, and neither waits for
     * the image load.
     */
    private void showImages() {

        FirebaseUtils.getInstance().logEvent("update_user_avatar");

        // The application context keeps the Glide request from being tied to this activity's
        // lifecycle, and circleCrop gives the round avatar.
        Glide.with(getApplicationContext())
                .load(upload_image_path)
                .placeholder(R.drawable.default_photo)
                .error(R.drawable.default_photo)
                .circleCrop()
                .into(mIvPhoto);


        /* 先把图像显示切换，再更新数据库*/
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the fixed pool so that the database write stays off the UI thread.
                // upload_image_path is read when this task runs, not when it was queued.
                UserDb.get().updateUserPhotoDB(AppPreferences.getCurrentUserId(), upload_image_path);
                // The broadcast is posted back to the UI thread only after the write returns, so
                // receivers that reload user info see the new photo path.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.UPDATE_USERINFO));
                    }
                });

            }
        });

        // The upload callback only logs its result and the too-big flag; nothing on screen changes
        // whether the upload fails or succeeds.
        UploadImageManager.uploadImage(AppPreferences.getCurrentUserId(), upload_image_path, new UploadImageManager.CallBack() {
            @Override
            public void success(boolean result, boolean isTooBig) {
                if (LogE.isLog){
                    LogE.e("tony", "isUploadSuccess:" + result +" isTooBig:"+isTooBig);
                }
            }
        });

    }


    /**
     * Opens the gallery for one image, returns it as soon as it is picked, and skips the preview.
     * It forces a 1:1 crop, with the frame movable but rotation and scaling off. The result is
     * compressed at quality 100, images under 100 KB are left uncompressed, and the crop output is
     * sized to 70 dp square. The picture style and crop style must already be built by initView.
     */
    private void slectPic() {
        PictureSelector.create(PersonalActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .setPictureStyle(mPictureParameterStyle)//主题样式
                .setPictureCropStyle(mCropParameterStyle)//裁剪主题
                .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎
                .isCamera(false)//是否显示拍照按钮 true or false
                .maxSelectNum(1)                    // 最大图片选择数量
                .minSelectNum(0)  //最小选择数量
                .imageSpanCount(3)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isPreviewImage(false) //是否可预览图片 true or false
                .isEnableCrop(true)
                .circleDimmedLayer(false)
                .withAspectRatio(1, 1)
                .showCropFrame(true)
                .showCropGrid(false)
                .freeStyleCropEnabled(true)
                .isDragFrame(true)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .isCompress(true)//是否压缩
                .compressQuality(100)//压缩质量
                .minimumCompressSize(100)//小于100kb的图片不压缩
                .cutOutQuality(100)//裁剪输出质量
                .cropImageWideHigh(DisplayUtil.dip2px(getApplicationContext(), 70), DisplayUtil.dip2px(getApplicationContext(), 70))
                .forResult(188);
    }

    /**
     * Asks for external storage permission before opening the gallery picker; a denial does
     * nothing and no message is shown.
     */
    public void getPhoto() {

        /* 动态获取必须权限--读写权限 */
        PermissionUtil.requestExternalStoragePermission(this, new PermissionUtil.PermissionCallBack() {
            @Override
            public void onGranted() {
                if (LogE.isLog){
                    LogE.e("tony", "开启了权限");
                }
                // Reached only from the permission grant callback, so the picker never opens
                // without read access.
                slectPic();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Loads the stored user on a pool thread so the database read stays off the UI thread. If no
     * user is found, the name and photo keep their layout defaults.
     */
    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        // arabicLayout comes from the base class; flipping the icon keeps the back arrow pointing
        // towards the start edge.
        if (arabicLayout) {
            mSettingBlack.setRotation(180);
        }
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserDb.get().getUserData(AppPreferences.getCurrentUserId());
                if (userInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The database read can finish after the user has left the screen,
                                // so views are touched only while the activity is not destroyed;
                                // any exception is printed and swallowed.
                                if (!isDestroyed()) {
                                    // Cached here as well as shown so that the rename screen is
                                    // opened with the current value.
                                    userName = userInfo.getUserName();
                                    mTvUserName.setText(userInfo.getUserName());

                                    Glide.with(getApplicationContext())
                                            .load(userInfo.getUser_photo())
                                            .placeholder(R.drawable.default_photo)
                                            .error(R.drawable.default_photo)
                                            .circleCrop()
                                            .into(mIvPhoto);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }

            }
        });

    }

    /**
     * Binds the views, registers this activity as the click listener for the three rows, applies
     * the Roboto typeface and builds both picker styles.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_personal);
        mSettingBlack = (ImageView) findViewById(R.id.setting_black);
        mTvPersonal = (TextView) findViewById(R.id.tv_personal);
        mFlPhoto = (FrameLayout) findViewById(R.id.fl_photo);
        mTvPhoto = (TextView) findViewById(R.id.tv_photo);
        mFlName = (FrameLayout) findViewById(R.id.fl_name);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mIvPhoto = (ImageView) findViewById(R.id.iv_photo);

        mSettingBlack.setOnClickListener(this);
        mFlPhoto.setOnClickListener(this);
        mFlName.setOnClickListener(this);

        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        mTvPersonal.setTypeface(typeface);
        mTvPhoto.setTypeface(typeface);
        mTvName.setTypeface(typeface);
        mTvUserName.setTypeface(typeface);

        // Also fills mCropParameterStyle, which both PictureSelector calls use.
        mPictureParameterStyle = getDefaultStyle();
    }

    /**
     * Three checks run one after another, not as alternatives: a RESULT_OK switch on the 0xa0/0xa1
     * codes, the picker branch for code 188, and the rename branch for the 999 code. The last two
     * do not check resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Resolves the returned content Uri to a file path through PhotoUtils, then keeps
                // only the path part of the parsed result.
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        Uri dataUri = data.getData();
                        String path = Uri.parse(PhotoUtils.getPath(this, dataUri)).getPath();
                        cropImageUri = dataUri;
                        if (LogE.isLog){
                            LogE.e("tony", "photo_path:" + path);
                        }
                        upload_image_path = path;
                        /* 显示选择的图片*/
                        showImages();
                    } else {
                        // Shown only when external storage is not mounted; the picked image is
                        // then ignored.
                        Toast.makeText(this, "Has no SD card!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The camera branch reads the fixed fileUri location rather than the result
                // intent, so it expects the image to have been written to photo.jpg.
                case CODE_CAMERA_REQUEST:
                    cropImageUri = Uri.fromFile(fileUri);
                    if (LogE.isLog){
                        LogE.e("tony", "photo_path:" + cropImageUri.getPath());
                    }
                    upload_image_path = cropImageUri.getPath();
                    showImages();
                    break;
            }
        }

        // Both the camera and the gallery pickers report here. Only the first item is used,
        // matching the single-selection mode.
        if (requestCode == 188) {

            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {

                // Images of 1 MiB or more are rejected with a long toast and are not displayed or
                // uploaded.
                if (getFileSizeCanUpload(selectList)) {

                    /* 获取剪裁图片路径*/
                    String compressPath = selectList.get(0).getCompressPath();
                    // With compression on, the cropped and compressed copy is the file to upload;
                    // a null path leaves the current avatar as it is.
                    if (compressPath != null) {
                        upload_image_path = compressPath;
                        /* 显示获取的图片*/
                        showImages();
                    }
                }else{
                    Toast.makeText(this, getText(R.string.Imagesmustbelessthan), Toast.LENGTH_LONG).show();
                }

            }

        }

        // A null intent means no name came back, so nothing is updated. Otherwise the new name
        // goes first to the view, then to the database with a broadcast after the write, then to
        // RenameManager.
        if ((requestCode == request) && (data != null)) {

            // This extra key matches the one used to send the old name to RenameActivity in
            // onClick.
            String newUserName = data.getStringExtra("user_name");
            mTvUserName.setText(newUserName);
            /* 更新user name*/
            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Written on the pool thread; the broadcast below follows the write so
                    // listeners read the new name.
                    UserDb.get().updateUserNameDB(AppPreferences.getCurrentUserId(), newUserName);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.UPDATE_USERINFO));
                        }
                    });

                }
            });

            // The callback only logs the result, so a failed rename still leaves the new name on
            // screen and in the database.
            RenameManager.rename(AppPreferences.getCurrentUserId(), newUserName, new RenameManager.CallBack() {
                @Override
                public void onSuccess(Boolean result) {
                    if (LogE.isLog){
                        LogE.e("tony", "result:" + result);
                    }
                }
            });
        }


    }

    /**
     * Click dispatch by view id. Closing and opening the rename screen both use the fade
     * animation, so the two transitions match.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.setting_black:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.fl_photo:
                showAddPhotoDialog(PersonalActivity.this);
                break;

            // Passes the cached name so RenameActivity can show it. startActivityForResult with
            // request brings the new name back to onActivityResult.
            case R.id.fl_name:
                Intent intent = new Intent(PersonalActivity.this, RenameActivity.class);
                intent.putExtra("user_name", userName);
                startActivityForResult(intent, request);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;


        }
    }

    /**
     * Returns this activity as the Context for resource colour lookups in getDefaultStyle.
     */
    public Context getContext() {
        return PersonalActivity.this;
    }

    /**
     * Handles back here so the screen closes with the same fade as the back icon; returning true
     * consumes the key so the default back handling does not run as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only calls super, so a new intent delivered to a running instance does not change the
     * screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }



    /**
     * Asks for camera permission and then opens PictureSelector's camera. It uses the gallery's
     * crop, compression and 70 dp square settings and the same 188 result code, but enables
     * preview and sets no picture style. A denial does nothing.
     */
    public void takePhoto() {

        PermissionUtil.requestCameraPermission(PersonalActivity.this, new PermissionUtil.PermissionCallBack() {
            @Override
            public void onGranted() {
                if (LogE.isLog){
                    LogE.e("tony", "开启了权限");
                }
                /* 开启摄像头 */
                PictureSelector.create(PersonalActivity.this)
                        .openCamera(PictureMimeType.ofImage())
                        .theme(R.style.picture_default_style)
                        .setPictureCropStyle(mCropParameterStyle)//裁剪主题
                        .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎
                        .maxSelectNum(1)                    // 最大图片选择数量
                        .minSelectNum(0)  //最小选择数量
                        .imageSpanCount(3)
                        .isSingleDirectReturn(true)
                        .selectionMode(PictureConfig.SINGLE)
                        .isPreviewImage(true) //是否可预览图片 true or false
                        .isEnableCrop(true)
                        .circleDimmedLayer(false)
                        .withAspectRatio(1, 1)
                        .showCropFrame(true)
                        .showCropGrid(false)
                        .freeStyleCropEnabled(true)
                        .isDragFrame(true)
                        .rotateEnabled(false)
                        .scaleEnabled(false)
                        .isCompress(true)//是否压缩
                        .compressQuality(100)//压缩质量
                        .minimumCompressSize(100)//小于100kb的图片不压缩
                        .cutOutQuality(100)//裁剪输出质量
                        .cropImageWideHigh(DisplayUtil.dip2px(getApplicationContext(), 70), DisplayUtil.dip2px(getApplicationContext(), 70))
                        .forResult(188);

            }

            @Override
            public void onDenied() {

            }
        });
    }
}
