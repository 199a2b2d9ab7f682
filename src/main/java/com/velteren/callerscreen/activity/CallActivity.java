/*
 * Shows a full-screen incoming-call screen whose background comes from the HomeInfo extra: an
 * image loaded through Glide, a muted looping video, or a frame-by-frame marquee animation.
 * initView binds the views, registers a local receiver for the end-call broadcast, may start the
 * LED flash through a SurfaceView, and starts a bouncing animation on the accept button. initData
 * reads the "phone" and "data" extras and fills the name, number and icon; it uses views bound in
 * initView, so initView must run first. The two buttons end or accept the call through CallUtils
 * and close the screen. Video is released in both finish and onDestroy, and onDestroy also
 * releases the receiver, LED, frame animation and button animator.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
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
 * Implements OnClickListener for the end and accept buttons, and onCallListener so the
 * LocalBroadcastReceiver can call OnBroadcastReceived.
 */
public class CallActivity extends BaseActivity implements View.OnClickListener, LocalBroadcastReceiver.onCallListener {

    private ImageView mCallImage;
    private ScalableVideoView mCallVideo;
    private ImageView mCallIcon;
    private TextView mCallName;
    private TextView mCallPhone;
    private ImageView mEndCallClick;
    private ImageView mAcceptCallClick;

    private LocalBroadcastReceiver localBroadcastReceiver;

    /**
     * Set only by palyDiy when the path is "marquee", so it stays null for every other background;
     * released in onDestroy.
     */
    private FrameAnimation frameAnimation;

    /**
     * Repeats without end, so it must be cancelled in onDestroy.
     */
    private ViewAnimator acceptCallAnimator;

    /**
     * Raw number from the "phone" extra; when it is null, loadContactNameAndIcon returns without
     * touching the views.
     */
    String phoneNumber;

    @Override
    protected void initView() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_call);
        if (LogE.isLog)LogE.e("callshow","来电activity");


        mCallImage = findViewById(R.id.call_image);

        mCallVideo = findViewById(R.id.call_video);

        mCallIcon = findViewById(R.id.call_icon);

        mCallName = findViewById(R.id.call_name);
        mCallPhone = findViewById(R.id.call_phone);

        mEndCallClick = findViewById(R.id.end_call_click);

        mAcceptCallClick = findViewById(R.id.accept_call_click);

        // Used only as the surface the LED flash runs on, so it is not kept in a field.
        SurfaceView surfaceView = findViewById(R.id.call_sv);

        Typeface typeFaceRegular = TypeFaceUtil.getRobotoRegular();
        mCallName.setTypeface(typeFaceRegular);
        mCallPhone.setTypeface(typeFaceRegular);

        mEndCallClick.setOnClickListener(this);
        mAcceptCallClick.setOnClickListener(this);

        /** 注册广播 **/
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        // Listens only for END_CALL_BROADCAST; it is unregistered in onDestroy, and the two calls
        // must stay paired or the receiver outlives the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver, new IntentFilter(LocalBroadcastActions.END_CALL_BROADCAST));

        // The flash needs all three: LED support, camera permission and the user's setting. It is
        // also skipped while CameraInterface.isCameraInterface() is true, the same guard placed
        // before every LedLightManager.releaseAll call.
        if (Utils.isSupportLED() && PermissionUtil.checkPermissionCamera(this) && AppPreferences.isOpenLEDFlash()) {
            if (LogE.isLog)LogE.e("callshow","开启闪光灯");
            if (!CameraInterface.isCameraInterface()) LedLightManager.get().startFlashlLight(surfaceView);
        }

        // Values are in dp: the button moves between 5 and -5 dp over 400 per cycle, and
        // repeatCount(-1) keeps it repeating until cancel().
        acceptCallAnimator = ViewAnimator.animate(mAcceptCallClick).dp().translationY(5, -5, 5).decelerate().duration(400).repeatCount(-1).start();

    }

    @Override
    protected void initData() {
        super.initData();

        phoneNumber = getIntent().getStringExtra("phone");

        // Without contacts permission the name, number and icon views keep their layout defaults.
        if (PermissionUtil.checkSelfPermissionContacts(this))
            loadContactNameAndIcon();

        // A missing extra, a null value or a failed cast closes the screen, because there is no
        // background to show.
        try {
            HomeInfo homeInfo = (HomeInfo) getIntent().getSerializableExtra("data");
            if (homeInfo != null){
                play(homeInfo);
            }else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // Counted even when finish() was already called above.
        MobclickAgent.onEvent(this, "call_show_all_count");
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to super, so it does not close the screen; only the two
        // buttons or the end-call broadcast do.
        if (keyCode == KeyEvent.KEYCODE_BACK) return false;
        else return super.onKeyDown(keyCode, event);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_call_click:
                CallUtils.endCall(this);
                // Stops the LED before closing, using the same guard as when it was started;
                // onDestroy calls releaseAll again.
                if (!CameraInterface.isCameraInterface()) LedLightManager.releaseAll();
                finish();
                // Called after finish to suppress the exit animation; every path that closes this
                // screen does the same.
                overridePendingTransition(0, 0);
                MobclickAgent.onEvent(this, "call_show_endCall");
                break;
            case R.id.accept_call_click:
                CallUtils.acceptRingingCall(this);
                if (!CameraInterface.isCameraInterface()) LedLightManager.releaseAll();
                finish();
                overridePendingTransition(0, 0);
                MobclickAgent.onEvent(this, "call_show_accept");
                break;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Video is stopped and released only when isNullPlay() is true, then set to null so the
        // cleanup in finish or onDestroy that runs second skips it.
        if (mCallVideo != null && mCallVideo.isNullPlay()) {
            try {
                mCallVideo.stop();
                mCallVideo.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCallVideo = null;
        }

        if (localBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);

        if (!CameraInterface.isCameraInterface()) LedLightManager.releaseAll();

        if (frameAnimation != null) {
            frameAnimation.release();
            frameAnimation = null;
        }

        if (acceptCallAnimator != null) {
            acceptCallAnimator.cancel();
            acceptCallAnimator = null;
        }

        if (LogE.isLog)LogE.e("callshow","来电activity onDestroy");
    }



    /**
     * Chooses the background by type: 1 runs the marquee through palyDiy; 2 and 6 load an image
     * through playGif; 3 and 5 play video. Types 5 and 6 also log the DIY event to Umeng and
     * Flurry, and any other type closes the screen. Example: type 6 loads the path into
     * mCallImage, shows it, and logs "DIY_incoming_show_count" twice, once to each service.
     */
    private void play(HomeInfo homeInfo) {

        if (homeInfo != null) {


            if (homeInfo.getType() == 2) {

                // A missing view returns without showing anything, and the screen stays open.
                if (mCallImage == null) return;
                playGif(homeInfo);
                mCallImage.setVisibility(View.VISIBLE);

            } else if (homeInfo.getType() == 3) {

                if (mCallVideo == null) return;
                playVideo(homeInfo);
                try {
                    mCallVideo.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (homeInfo.getType() == 1) {

                if (mCallImage == null) return;
                palyDiy(homeInfo);
                mCallImage.setVisibility(View.VISIBLE);

            }else if (homeInfo.getType() == 5) {

                if (mCallVideo == null) return;
                playVideo(homeInfo);
                try {
                    mCallVideo.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(this, "DIY_incoming_show_count");
                    FlurryAgent.logEvent("DIY_incoming_show_count");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (homeInfo.getType() == 6) {

                if (mCallImage == null) return;
                playGif(homeInfo);
                mCallImage.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(this, "DIY_incoming_show_count");
                FlurryAgent.logEvent("DIY_incoming_show_count");
            }else {
                finish();
                overridePendingTransition(0,0);
            }
        }
    }

    /**
     * Accepts a HomeInfo or a PersonaliseContact. A FrameAnimation is built only when the path
     * equals "marquee"; it cycles the frames from Utils.getMarqueeRes on mCallImage with 300 and
     * true passed through. Any other path leaves the image empty.
     */
    private void palyDiy(Object object) {
        if (object instanceof HomeInfo) {
            HomeInfo homeInfo = (HomeInfo) object;
            if ("marquee".equals(homeInfo.getPath())){
                frameAnimation = new FrameAnimation(mCallImage, Utils.getMarqueeRes(this),300,true);
            }
        }else if (object instanceof PersonaliseContact){
            PersonaliseContact personaliseContact = (PersonaliseContact) object;
            if ("marquee".equals(personaliseContact.getPath())){
                frameAnimation = new FrameAnimation(mCallImage, Utils.getMarqueeRes(this),300,true);
            }
        }
    }

    /**
     * Both branches load getPath() into mCallImage through GlideUtil; any other object type is
     * ignored.
     */
    private void playGif(Object object) {

        if (object instanceof HomeInfo) {
            HomeInfo homeInfo = (HomeInfo) object;
            GlideUtil.glideOriginalImageLoading(this, homeInfo.getPath(), mCallImage);
        }else if (object instanceof PersonaliseContact){
            PersonaliseContact personaliseContact = (PersonaliseContact) object;
            GlideUtil.glideOriginalImageLoading(this, personaliseContact.getPath(), mCallImage);
        }
    }

    /**
     * Both branches mute the video, loop it, and start it only from the prepared callback. For a
     * HomeInfo, the data source is set only when FileUtil.fileIsExists passes the path; if the
     * file is missing, the view is still shown by play but stays blank.
     */
    private void playVideo(Object object) {

        if (object instanceof HomeInfo) {
            HomeInfo homeInfo = (HomeInfo) object;
            try {

                if (FileUtil.fileIsExists(homeInfo.getPath())) {
                    mCallVideo.setDataSource(this, Uri.parse(homeInfo.getPath()));
                    mCallVideo.setVolume(0, 0);
                    mCallVideo.setLooping(true);
                    mCallVideo.prepare(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mCallVideo.start();
                        }
                    });
                }

                // Returning true marks the error as handled, so MediaPlayer does not also report
                // completion.
                mCallVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (object instanceof PersonaliseContact){
            PersonaliseContact personaliseContact = (PersonaliseContact) object;
            try {
                mCallVideo.setDataSource(this, Uri.parse(personaliseContact.getPath()));
                mCallVideo.setVolume(0, 0);
                mCallVideo.setLooping(true);
                mCallVideo.prepare(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mCallVideo.start();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 加载联系人的图片、名字、联系方式
     */
    private void loadContactNameAndIcon() {
        if (phoneNumber == null) return;
        // The formatted number is shown when it is non-empty; otherwise the raw number is shown.
        String formatNumber = Utils.formatNumber(phoneNumber);
        if (formatNumber != null && !"".equals(formatNumber)) mCallPhone.setText(formatNumber);
        else mCallPhone.setText(phoneNumber);

        // The icon changes only for a non-null bitmap, so the default icon remains on failure.
        ContactIconMananger.loadContactIcon(phoneNumber, new IconCallBack() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) mCallIcon.setImageBitmap(bitmap);
            }
        });

        ContactNameMananger.loadContactName(phoneNumber, new NameCallBack() {
            @Override
            public void onSuccess(String names) {
                // A found name and the unknown fallback each log their own analytics event, so the
                // two counts split every lookup.
                mCallName.setText(names);
                MobclickAgent.onEvent(CallActivity.this, "call_show_contacts_count");
            }

            @Override
            public void onFailure() {
                mCallName.setText(R.string.unknown);
                MobclickAgent.onEvent(CallActivity.this, "call_show_unkown_count");
            }
        });

    }


    /**
     * 结束广播
     *
     * @param intent
     */
    @Override
    public void OnBroadcastReceived(Intent intent) {
        // Triggered only by END_CALL_BROADCAST; it closes the screen without an exit animation.
        finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void finish() {
        // Releasing here stops the video as soon as the screen starts closing; onDestroy then
        // finds mCallVideo null and skips it.
        super.finish();
        if (LogE.isLog)LogE.e("callshow", "finish 销毁视频占用");
        if (mCallVideo != null && mCallVideo.isNullPlay()) {
            try {
                mCallVideo.stop();
                mCallVideo.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCallVideo = null;
        }

    }
}
