/*
 * Transparent full-screen dialog for an incoming call. It shows the formatted number, looks up the
 * contact's name and photo, plays a background chosen by the HomeInfo type, bounces the accept
 * button, and can turn on the camera flash through LedLightManager. The end and accept buttons act
 * on the call through CallUtils and then dismiss; a local END_CALL_BROADCAST also dismisses it.
 * Each resource that onCreate starts (animator, video, receiver, flash, frame animation) is
 * released only in dismiss, so every close path must end in dismiss.
 */
package com.velteren.callerscreen.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.cameralibrary.CameraInterface;
import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.module.LedLightManager;
import com.velteren.callerscreen.module.contacticon.ContactIconMananger;
import com.velteren.callerscreen.module.contacticon.ContactNameMananger;
import com.velteren.callerscreen.module.contacticon.IconCallBack;
import com.velteren.callerscreen.module.contacticon.NameCallBack;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CallUtils;
import com.velteren.callerscreen.utils.FrameAnimation;
import com.velteren.callerscreen.utils.GlideUtil;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.video.ScalableVideoView;
import com.velteren.callerscreen.viewanimator.ViewAnimator;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 来电展示Dialog
 */

public class IncomingCallDialog extends Dialog {
    /**
     * Infinite bounce on the accept button; it keeps running until dismiss cancels it.
     */
    private ViewAnimator mAcceptAnimator;
    private ImageView mCallImage;
    private ImageView mCallIcon;
    private TextView mCallName;
    private TextView mCallPhone;
    private ImageView mEndCallClick;
    private ImageView mAcceptCallClick;
    private Context mContext;
    private String phone;
    private ScalableVideoView mCallVideo;
    private HomeInfo homeInfo;
    private LocalBroadcastReceiver localBroadcastReceiver;
    private SurfaceView mCallSv;
    /**
     * Set only for type 1 with the path "marquee"; dismiss releases it and sets it to null.
     */
    private FrameAnimation frameAnimation;


    /**
     * Only stores the arguments; phone and homeInfo may be null, and the views are bound later in
     * onCreate.
     */
    public IncomingCallDialog(@NonNull Context context, String phone, HomeInfo homeInfo) {
        super(context, R.style.Transparent);
        this.mContext = context;
        this.homeInfo = homeInfo;
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        mCallImage = findViewById(R.id.call_image);
        mCallVideo = findViewById(R.id.call_video);
        mCallIcon = findViewById(R.id.call_icon);
        mCallName = findViewById(R.id.call_name);
        mCallPhone = findViewById(R.id.call_phone);
        mEndCallClick = findViewById(R.id.end_call_click);
        mAcceptCallClick = findViewById(R.id.accept_call_click);
        mCallSv = findViewById(R.id.call_sv);
        if (LogE.isLog) {
            LogE.e("contact", "展示来电闪屏弹窗: " + phone);
        }
        Typeface robotoRegular = TypeFaceUtil.getRobotoRegular();
        mCallName.setTypeface(robotoRegular);
        mCallPhone.setTypeface(robotoRegular);
        // If Utils.formatNumber returns null or an empty string, the raw number is shown instead;
        // a null phone leaves the field as the layout sets it.
        if (phone != null) {
            String s = Utils.formatNumber(phone);
            if (s == null || "".equals(s)) {
                mCallPhone.setText(phone);
            } else {
                mCallPhone.setText(s);
            }
        }
        mEndCallClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.endCall(mContext);
                // The LED is released only when CameraInterface.isCameraInterface() is false,
                // whereas accepting releases it unconditionally.
                if (!CameraInterface.isCameraInterface()) {
                    LedLightManager.releaseAll();
                }
                MobclickAgent.onEvent(mContext, "call_show_endCall");
                dismiss();
            }
        });
        mAcceptCallClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.acceptRingingCall(mContext);
                LedLightManager.releaseAll();
                MobclickAgent.onEvent(mContext, "call_show_accept");
                dismiss();
            }
        });

        // For an unrecognised type, playAnimation dismisses the dialog as soon as it has shown.
        if (homeInfo != null) {
            playAnimation(homeInfo);
        }
        // Moves the button between +5 and -5 dp, 400 ms per cycle, repeating without end.
        mAcceptAnimator = ViewAnimator.animate(mAcceptCallClick).dp()
                .translationY(5, -5, 5).decelerate().duration(400)
                .repeatCount(ValueAnimator.INFINITE).start();

        // Without contacts permission no lookup runs, so the name and icon stay at their layout
        // defaults.
        if (PermissionUtil.checkSelfPermissionContacts(mContext)) {
            loadContactNameAndIcon();
        }
        // Any intent matching END_CALL_BROADCAST closes the dialog; dismiss unregisters this
        // receiver.
        localBroadcastReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.onCallListener() {
            @Override
            public void OnBroadcastReceived(Intent intent) {
                dismiss();
            }
        });
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localBroadcastReceiver, new IntentFilter(LocalBroadcastActions.END_CALL_BROADCAST));


        //打开闪光灯
        if (Utils.isSupportLED() && PermissionUtil.checkPermissionCamera(mContext) && AppPreferences.isOpenLEDFlash() && !CameraInterface.isCameraInterface()) {
            // All four conditions must hold: the device supports the LED, camera permission is
            // granted, the user preference is on and CameraInterface is not active; mCallSv is the
            // surface handed to the flash.
            LedLightManager.get().startFlashlLight(mCallSv);
        }
        MobclickAgent.onEvent(mContext, "call_show_all_count");
    }

    /**
     * A back press returns false without reaching super, so the dialog cannot be cancelled that
     * way; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // 屏蔽返回键
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        // Paired with MobclickAgent.onPause in dismiss.
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void dismiss() {
        // Cleanup runs after super.dismiss. mCallVideo and frameAnimation are set to null, so a
        // repeated dismiss skips them.
        super.dismiss();
        if (mAcceptAnimator != null) {
            mAcceptAnimator.cancel();
        }

        // Errors from stop or release are only printed, so teardown continues with the receiver,
        // LED and frame animation.
        if (mCallVideo != null && mCallVideo.isNullPlay()) {
            try {
                mCallVideo.stop();
                mCallVideo.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCallVideo = null;
        }
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);
        }

        if (!CameraInterface.isCameraInterface()) {
            LedLightManager.releaseAll();
        }
        if (frameAnimation != null) {
            frameAnimation.release();
            frameAnimation = null;
        }
        MobclickAgent.onPause(mContext);
    }

    /**
     * Chooses the background by type: 2 and 6 load the path as an image, 1 runs the frame
     * animation, and 3 and 5 play a video. Types 5 and 6 also log the DIY event to Umeng and
     * Flurry. For example, a type of 4 posts dismiss, which closes the dialog after it has shown.
     */
    private void playAnimation(HomeInfo homeInfo) {
        if (homeInfo != null) {
            if (homeInfo.getType() == 2) {
                playGif(homeInfo);
                mCallImage.setVisibility(View.VISIBLE);
            } else if (homeInfo.getType() == 3) {
                // A layout without the video view plays nothing and leaves the dialog open with an
                // empty background.
                if (mCallVideo != null) {
                    playVideo(homeInfo);
                    mCallVideo.setVisibility(View.VISIBLE);
                }
            } else if (homeInfo.getType() == 1) {
                palyDiy(homeInfo);
                mCallImage.setVisibility(View.VISIBLE);
            } else if (homeInfo.getType() == 6) {
                playGif(homeInfo);
                mCallImage.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(mContext, "DIY_incoming_show_count");
                FlurryAgent.logEvent("DIY_incoming_show_count");
            } else if (homeInfo.getType() == 5) {
                if (mCallVideo != null) {
                    playVideo(homeInfo);
                    mCallVideo.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(mContext, "DIY_incoming_show_count");
                    FlurryAgent.logEvent("DIY_incoming_show_count");
                }
            } else {
                mCallImage.post(this::dismiss);
            }
        } else {
            mCallImage.post(this::dismiss);
        }
    }

    /**
     * Only a path exactly equal to "marquee" creates a frame animation from Utils.getMarqueeRes;
     * any other path leaves mCallImage empty, though the caller still makes it visible.
     */
    private void palyDiy(Object data) {
        if (data instanceof HomeInfo) {
            if ("marquee".equals(((HomeInfo) data).getPath())) {
                frameAnimation = new FrameAnimation(mCallImage, Utils.getMarqueeRes(mContext), 200, true);
            }
        } else if (data instanceof PersonaliseContact) {
            if ("marquee".equals(((PersonaliseContact) data).getPath())) {
                frameAnimation = new FrameAnimation(mCallImage, Utils.getMarqueeRes(mContext), 200, true);
            }
        }
    }

    /**
     * Loads the object's path into mCallImage through GlideUtil; objects of any other class load
     * nothing.
     */
    private void playGif(Object data) {
        if (data instanceof HomeInfo) {
            HomeInfo homeInfo = (HomeInfo) data;
            GlideUtil.glideOriginalImageLoading(mContext, homeInfo.getPath(), mCallImage);
        } else if (data instanceof PersonaliseContact) {
            PersonaliseContact incomingCallContact = (PersonaliseContact) data;
            GlideUtil.glideOriginalImageLoading(mContext, incomingCallContact.getPath(), mCallImage);
        }
    }


    /**
     * A missing file dismisses the dialog, once shown, instead of playing. Playback is muted and looping, and
     * starts only once prepare completes. Exceptions from setDataSource or prepare are ignored,
     * leaving the view blank.
     */
    private void playVideo(Object data) {
        if (data instanceof HomeInfo) {
            if (!FileUtil.fileIsExists(((HomeInfo) data).getPath())) {
                mCallImage.post(this::dismiss);
                return;
            }
            try {
                mCallVideo.setDataSource(getContext(), Uri.parse(homeInfo.getPath()));
                mCallVideo.setVolume(0f, 0f);
                mCallVideo.setLooping(true);
                // Playback starts in onPrepared because MediaPlayer must finish preparing before
                // start.
                mCallVideo.prepare(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mCallVideo.start();
                    }
                });
            } catch (Exception e) {
            }
            // Returning true marks the error as handled. This listener is attached only in the
            // HomeInfo branch.
            mCallVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    return true;
                }
            });
        } else if (data instanceof PersonaliseContact) {
            if (!FileUtil.fileIsExists(((PersonaliseContact) data).getPath())) {
                mCallImage.post(this::dismiss);
                return;
            }
            try {
                mCallVideo.setDataSource(getContext(), Uri.parse(homeInfo.getPath()));
                mCallVideo.setVolume(0f, 0f);
                mCallVideo.setLooping(true);
                mCallVideo.prepare(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mCallVideo.start();
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * 获取联系人姓名和头像
     */
    private void loadContactNameAndIcon() {
        // A null phone skips both lookups.
        if (phone != null) {
            ContactIconMananger.loadContactIcon(phone, new IconCallBack() {
                @Override
                public void onSuccess(Bitmap mContactIcon) {
                    // A null bitmap keeps the existing icon.
                    if (mContactIcon != null) {
                        mCallIcon.setImageBitmap(mContactIcon);
                    }
                }
            });
            ContactNameMananger.loadContactName(phone, new NameCallBack() {
                @Override
                public void onSuccess(String mContactName) {
                    mCallName.setText(mContactName);
                    MobclickAgent.onEvent(mContext, "call_show_contacts_count");
                }

                @Override
                public void onFailure() {
                    // When the name lookup fails, the name field shows R.string.unknown, and the
                    // unknown-contact event is logged instead of the contacts event.
                    mCallName.setText(R.string.unknown);
                    MobclickAgent.onEvent(mContext, "call_show_unkown_count");
                }
            });
        }
    }
}
