/*
 * Shows a full-screen overlay window for an incoming or outgoing call. The window shows a themed
 * background (video, image, frame animation or layered tilt images), the caller's name, number,
 * location and photo, and answer/end controls. getInstance returns the one shared instance, and
 * showCallScreen is the entry point: under the lock it stores the context, number, theme and call
 * state, then init removes any earlier overlay, adds a new one and binds it through initView,
 * initData and setData. hide is the single teardown path: it releases the video player, stops the
 * button animation and the LED flash, and removes the window; each button handler in onClick ends
 * with it.
 */
package com.velteren.callerscreen.floatwindow;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.gravity.GravityRotationHelper;
import com.velteren.callerscreen.gravity.GravityRotationImageView;
import com.velteren.callerscreen.module.LedFlashManager;
import com.velteren.callerscreen.module.contacticon.ContactIconMananger;
import com.velteren.callerscreen.module.contacticon.ContactNameMananger;
import com.velteren.callerscreen.module.contacticon.IconCallBack;
import com.velteren.callerscreen.module.contacticon.NameCallBack;
import com.velteren.callerscreen.module.videocallerid.ReportVideoCallerIdManager;
import com.velteren.callerscreen.offlinephone.OfflinePhoneManager;
import com.velteren.callerscreen.offlinephone.SearchNumberOfflineDataCallBack;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CallUtils;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.FrameAnimation;
import com.velteren.callerscreen.utils.GlideUtil;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.viewanimator.ViewAnimator;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * 来电界面
 */
public class IncomingCallScreen extends Overlay implements View.OnClickListener {

    /**
     * Target for GIF, image or marquee frame-animation backgrounds; play makes it visible only for
     * types 1, 2 and 6.
     */
    private ImageView mCallImage;
    private ImageView mIvHasAudio;
    /**
     * Tracks whether video audio is currently audible, so the audio button knows which way to
     * toggle; initData sets it true only when the theme reports has_audio "1".
     */
    private boolean is_open_voice;
    private TextView mCallLocation;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile IncomingCallScreen Instance = null;
    private ImageView mCallIcon;
    private TextView mCallName;
    private TextView mCallPhone;
    private Context mContext;
    /**
     * Theme chosen for this call; null makes initData tear the overlay down, and the report action
     * reads its data id.
     */
    private HomeInfo mHomeInfo;
    private String mPhone_number;
    /**
     * Obtained in init before getShowingParams runs, because that method and initMorePopuWindow
     * read the display from it.
     */
    private WindowManager mWindow;
    /**
     * Root of the added window; non-null means a window is showing, and hide sets it back to null
     * after removal.
     */
    public ViewGroup overlay;
    private ImageView mIvClose;
    private StyledPlayerView mPlayerView;
    private FrameAnimation frameAnimation;
    private ImageView mIvOutgoingEnd;
    private ImageView mIvMore;
    /**
     * Small popup holding the report entry; rebuilt on demand in onClick if initial creation
     * failed.
     */
    private PopupWindow mMoreWindow;
    private TextView mTvAppname;
    private TextView mTvIncomingcall;
    
    /**
     * Back layer of the tilt effect; mIvFrontOne to mIvFrontFour stack above it and are only shown
     * for gravity themes.
     */
    private GravityRotationImageView mIvBack;
    private GravityRotationImageView mIvFrontOne;
    private GravityRotationImageView mIvFrontTwo;
    private GravityRotationImageView mIvFrontThree;
    private GravityRotationImageView mIvFrontFour;
    private FrameLayout mFlTop;
    /**
     * Created only by playVideo(String) and released and nulled in hide, so at most one player is
     * tied to the current overlay.
     */
    private ExoPlayer player;
    private ConstraintLayout mConsLay;
    private ImageView mIvLeft;
    private ImageView mIvRight;
    /**
     * Read from preferences on each show; when true the left button answers and the right one
     * ends, otherwise the roles swap, and onClick follows the same flag.
     */
    private boolean isLeftAnswer;
    /**
     * Endless bobbing animation on the answer button; hide cancels it so it does not outlive the
     * window.
     */
    private ViewAnimator mAnswerAnimator;

    /**
     * Private so the only instance comes from getInstance.
     */
    private IncomingCallScreen() {
    }

    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static IncomingCallScreen getInstance() {
        if (Instance == null) {
            synchronized (IncomingCallScreen.class) {
                if (Instance == null) {
                    Instance = new IncomingCallScreen();
                }
            }
        }
        return Instance;
    }

    /**
     * Builds window parameters for a non-focusable overlay that can show over the lock screen and
     * extend under the status and navigation bars.
     */
    private WindowManager.LayoutParams getShowingParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26 on, third-party overlays must use TYPE_APPLICATION_OVERLAY; older releases
        // take the system-error type here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // 全屏、锁屏可见、不可聚焦，状态栏与导航栏透明
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // getRealSize reports the full physical display including the navigation bar area, unlike
        // the usable size, so with the translucent flags the window covers the whole screen, e.g.
        // 1080x2400 rather than 1080x2270.
        Display defaultDisplay = mWindow.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        params.width = point.x;  //保证布局满屏(包含虚拟按键对应的状态栏的高度)，同时导航栏透明才会生效。
        params.height = point.y;
        return params;
    }


    /**
     * Looks up the platform dimen by name; getIdentifier returns 0 when no such resource exists,
     * so the method then yields 0 and callers apply no extra offset.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Runs under the lock held by showCallScreen; any exception is printed and leaves no overlay
     * bound.
     */
    private void init() {
        try {
            // Removes any overlay from an earlier call first; without this a second show would add
            // a second window and lose the only reference that hide could remove.
            hide();
            mWindow = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = getShowingParams();
            // addOverlayView inflates the call layout and attaches it with these params; a null
            // result skips all view binding.
            overlay = addOverlayView(mContext, R.layout.activity_call, lp);
            if (overlay != null) {
                // Reapplies the same full-screen params to the just-added root.
                mWindow.updateViewLayout(overlay, lp);
                if (LogE.isLog) {
                    LogE.e("callstatus", "overlay");
                }
                initView(overlay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Chooses the background from the theme: gravity themes get the five tilt layers, others go
     * through play, which picks by type. The caller details are then filled in by setData; an
     * exception here tears the overlay down.
     */
    private void initData() {
        try {
            if (mHomeInfo != null) {
                if (mHomeInfo.isGravity()) {
                    mIvBack.setVisibility(View.VISIBLE);
                    mIvFrontOne.setVisibility(View.VISIBLE);
                    mIvFrontTwo.setVisibility(View.VISIBLE);
                    mIvFrontThree.setVisibility(View.VISIBLE);
                    mIvFrontFour.setVisibility(View.VISIBLE);
                    // getPath is used as a directory prefix, so it must end with a separator, e.g.
                    // "/themes/a/" gives "/themes/a/back.jpg" and "/themes/a/one.png" through
                    // "four.png".
                    Glide.with(mContext).load(mHomeInfo.getPath() + "back" + ".jpg").optionalFitCenter().into(mIvBack);
                    Glide.with(mContext).load(mHomeInfo.getPath() + "one" + ".png").optionalFitCenter().into(mIvFrontOne);
                    Glide.with(mContext).load(mHomeInfo.getPath() + "two" + ".png").optionalFitCenter().into(mIvFrontTwo);
                    Glide.with(mContext).load(mHomeInfo.getPath() + "three" + ".png").optionalFitCenter().into(mIvFrontThree);
                    Glide.with(mContext).load(mHomeInfo.getPath() + "four" + ".png").optionalFitCenter().into(mIvFrontFour);
                    // The helper listens to the device's motion sensor and shifts the four front
                    // layers against the back one as the phone tilts.
                    GravityRotationHelper mGravityRotation = new GravityRotationHelper(mContext);
                    mGravityRotation.registerListener(mContext);
                    mGravityRotation.attachViewsFour(mIvFrontOne, mIvFrontTwo, mIvFrontThree,mIvFrontFour, mIvBack, 100f);        // 需要旋转的view
                } else {
                    if ("1".equals(mHomeInfo.getHas_audio())) {
                        is_open_voice = true;
                        mIvHasAudio.setVisibility(View.VISIBLE);
                    } else {
                        mIvHasAudio.setVisibility(View.GONE);
                    }
                    // The more button, and so the report popup, only appears for video caller-id
                    // themes.
                    if (mHomeInfo.isIsvideocallerid()) {
                        mIvMore.setVisibility(View.VISIBLE);
                    }
                    play(mHomeInfo);
                }

            } else {
                hide();
            }
            setData(mPhone_number);
        } catch (Exception e) {
            e.printStackTrace();
            hide();
        }
    }

    /**
     * Builds the report popup once per overlay; its single entry routes back into onClick as
     * fl_set.
     */
    private void initMorePopuWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popuView = inflater.inflate(R.layout.popuwindow_more, null);
            TextView tv_set = (TextView) popuView.findViewById(R.id.tv_set);
            FrameLayout fl_set = (FrameLayout) popuView.findViewById(R.id.fl_set);
            tv_set.setTypeface(TypeFaceUtil.getRobotoRegular());
            fl_set.setOnClickListener(this);
            mMoreWindow = new PopupWindow(popuView);
            // Width is a third of the display width, e.g. 1080 px gives a 360 px popup.
            int mScreenWidth = mWindow.getDefaultDisplay().getWidth();
            mMoreWindow.setWidth(mScreenWidth / 3);
            mMoreWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable so a touch outside dismisses it even though the overlay window itself is
            // not focusable.
            mMoreWindow.setFocusable(true);
            mMoreWindow.setAnimationStyle(R.style.pop_style);
            // Fully transparent background; PopupWindow needs a background drawable for outside
            // touches to dismiss it.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            mMoreWindow.setBackgroundDrawable(dw);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view of the inflated overlay and then, in order, applies fonts, listeners,
     * call-state text, the LED flash, button roles and animation, the popup and finally initData.
     * The order matters because initData and setData write to the fields bound here.
     */
    private void initView(View view) {
        mCallImage = view.findViewById(R.id.call_image);
        mIvClose = view.findViewById(R.id.iv_close);
        mIvHasAudio = view.findViewById(R.id.iv_has_audio);
        mPlayerView = (StyledPlayerView) view.findViewById(R.id.player_view);
        mCallIcon = (ImageView) view.findViewById(R.id.call_icon);
        mCallName = (TextView) view.findViewById(R.id.call_name);
        mCallPhone = (TextView) view.findViewById(R.id.call_phone);
        mCallLocation = (TextView) view.findViewById(R.id.call_location);
        mIvMore = view.findViewById(R.id.iv_more);
        mIvRight = view.findViewById(R.id.iv_right);
        mIvLeft = view.findViewById(R.id.iv_left);
        mIvBack = view.findViewById(R.id.iv_back);
        mIvFrontOne = view.findViewById(R.id.iv_front_one);
        mIvFrontTwo = view.findViewById(R.id.iv_front_two);
        mIvFrontThree = view.findViewById(R.id.iv_front_three);
        mIvFrontFour = view.findViewById(R.id.iv_front_four);
        mTvAppname = view.findViewById(R.id.tv_appname);
        mTvIncomingcall = view.findViewById(R.id.tv_incomingcall);
        mIvOutgoingEnd = view.findViewById(R.id.iv_outgoing_end);
        mConsLay = view.findViewById(R.id.cons_lay);
        mFlTop = view.findViewById(R.id.fl_top);
        // Pushes the top bar below the status bar, since the window is laid out under it.
        int statusBarHeight = getStatusBarHeight(mContext);
        if (Utils.isVivo()) {
            // On devices matched by the Utils check the top bar gets 80 raw pixels more, e.g. a 63
            // px status bar gives a 143 px margin, and the call label is pushed down by 120 dp as
            // well.
            DisplayUtil.setTopMargin(mFlTop, statusBarHeight + 80);
            DisplayUtil.setTopMargin(mTvIncomingcall, statusBarHeight + DisplayUtil.dip2px(mContext, 120));
        } else {
            DisplayUtil.setTopMargin(mFlTop, statusBarHeight);
        }
        Typeface robotoRegular = TypeFaceUtil.getRobotoRegular();
        mCallName.setTypeface(robotoRegular);
        mCallPhone.setTypeface(robotoRegular);
        mCallLocation.setTypeface(robotoRegular);
        mTvAppname.setTypeface(robotoRegular);
        mIvLeft.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIvHasAudio.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        mIvOutgoingEnd.setOnClickListener(this);
        // State 0 shows the answer/end pair; state 1 hides that group (keeping its space) and
        // shows a single end button instead. Any other value leaves the layout defaults.
        if (mCallStatus == 0) {
            mTvIncomingcall.setText(mContext.getResources().getText(R.string.incoming_call));
            mConsLay.setVisibility(View.VISIBLE);
            mIvOutgoingEnd.setVisibility(View.GONE);
        } else if (mCallStatus == 1) {
            mTvIncomingcall.setText(mContext.getResources().getText(R.string.outgoing_call));
            mConsLay.setVisibility(View.INVISIBLE);
            mIvOutgoingEnd.setVisibility(View.VISIBLE);
        }
        // The flash starts only when the device supports it, camera permission is granted and the
        // user turned the option on; hide switches it off through LedFlashManager.releaseAll.
        if (Utils.isSupportLED() && PermissionUtil.checkPermissionCamera(mContext) && AppPreferences.isOpenLEDFlash()) {//支持长亮的手机
            if (LogE.isLog) {
                LogE.e("wbb", "开启闪光灯");
            }
            LedFlashManager.get().startFlashlLight();
        }
        isLeftAnswer = AppPreferences.getIsLeftAnswer();
        // Whichever side holds the answer icon is the one that bobs, guiding the user to it.
        if (isLeftAnswer) {
            mIvLeft.setImageResource(R.drawable.ic_answer);
            mIvRight.setImageResource(R.drawable.ic_end);
            mAnswerAnimator = ViewAnimator
                    .animate(mIvLeft)
                    .dp().translationY(5, -5, 5)
                    .decelerate()
                    .duration(400)
                    .repeatCount(-1)
                    .start();
        } else {
            mIvLeft.setImageResource(R.drawable.ic_end);
            mIvRight.setImageResource(R.drawable.ic_answer);
            mAnswerAnimator = ViewAnimator
                    .animate(mIvRight)
                    .dp().translationY(5, -5, 5)
                    .decelerate()
                    .duration(400)
                    .repeatCount(-1)
                    .start();
        }
        initMorePopuWindow();
        initData();
    }


    /**
     * Shows the formatted number, falling back to the raw one when formatting gives null or empty,
     * then loads the contact photo. It is called only after setData has found a contact name.
     */
    private void loadContactNameAndIcon() {
        if (mPhone_number != null) {
            String number = CallUtils.formatNumber(mPhone_number);
            if (number != null && !"".equals(number)) {
                mCallPhone.setText(number);
            } else {
                mCallPhone.setText(mPhone_number);
            }
            ContactIconMananger.loadContactId(mPhone_number.replaceAll(" ", ""), new IconCallBack() {
                @Override
                public void onSuccess(int photoId) {
                    //显示获取到的联系人图标
                    Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, photoId);
                    Glide.with(mContext).load(photoUri).placeholder(R.drawable.ic_person_outline_98dp).circleCrop().into(mCallIcon);
                }
            });
        }
    }

    /**
     * Only the special path value "marquee" produces a frame animation over mCallImage; other
     * paths leave the image view without content from here.
     */
    private void palyDiy(Object mData) {
        if (mData instanceof HomeInfo) {
            HomeInfo mHomeInfo = (HomeInfo) mData;
            if ("marquee".equals(mHomeInfo.getPath())) {
                frameAnimation = new FrameAnimation(mCallImage, Utils.getMarqueeRes(mContext), 300, true);
            }
        } else if (mData instanceof PersonaliseContact) {
            PersonaliseContact mPersonaliseContact = (PersonaliseContact) mData;
            if ("marquee".equals(mPersonaliseContact.getPath())) {
                frameAnimation = new FrameAnimation(mCallImage, Utils.getMarqueeRes(mContext), 300, true);
            }
        }
    }


    /**
     * Maps the theme type to a renderer: 2 and 6 load an image into mCallImage, 3 and 5 start the
     * video player, 1 runs the marquee frame animation. Any other type removes the overlay. A null
     * item does nothing.
     */
    private void play(HomeInfo item) {
        if (item != null) {

            if (item.getType() == 2) {
                if (mCallImage != null) {
                    playGif(item);
                    mCallImage.setVisibility(View.VISIBLE);
                }
            } else if (item.getType() == 3) {
                if (mPlayerView != null) {
                    playVideo(item);
                    try {
                        mPlayerView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (item.getType() == 1) {
                if (mCallImage != null) {
                    palyDiy(item);
                    mCallImage.setVisibility(View.VISIBLE);
                }
            } else if (item.getType() == 5) {
                if (mPlayerView != null) {
                    playVideo(item);
                    try {
                        mPlayerView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (item.getType() == 6) {
                if (mCallImage != null) {
                    playGif(item);
                    mCallImage.setVisibility(View.VISIBLE);
                }
            } else {
                hide();
            }
        }
    }


    /**
     * Loads the theme path into mCallImage through GlideUtil; any other argument type is ignored.
     */
    private void playGif(Object mData) {
        if (mData instanceof HomeInfo) {
            HomeInfo mHomeInfo = (HomeInfo) mData;
            GlideUtil.glideOriginalImageLoading(mContext, mHomeInfo.getPath(), mCallImage);
        } else if (mData instanceof PersonaliseContact) {
            PersonaliseContact mHomeInfo = (PersonaliseContact) mData;
            GlideUtil.glideOriginalImageLoading(mContext, mHomeInfo.getPath(), mCallImage);
        }

    }

    /**
     * For a HomeInfo the file must exist on disk before playback starts, otherwise nothing plays;
     * for a PersonaliseContact the path goes straight to the player.
     */
    private void playVideo(Object mData) {
        if (mData instanceof HomeInfo) {
            HomeInfo mHomeInfo = (HomeInfo) mData;
            try {
                boolean fileIsExists = FileUtil.fileIsExists(mHomeInfo.getPath());
                if (fileIsExists) {
                    playVideo(mHomeInfo.getPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mData instanceof PersonaliseContact) {
            PersonaliseContact mHomeInfo = (PersonaliseContact) mData;
            try {
                playVideo(mHomeInfo.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Any non-zero value is treated as outgoing by the analytics branches below.
     */
    private int mCallStatus = 0;//0表示来电 1表示去电

    /**
     * Fills in the caller details asynchronously: the formatted number is shown at once, the
     * contacts lookup sets or hides the name and then loads the photo, and the offline lookup sets
     * or hides the location line. An empty or null number shows the unknown-caller label instead.
     */
    private void setData(String number) {
        if (number != null && !"".equals(number)) {
            String formatNumber = CallUtils.formatNumber(number);
            mCallPhone.setText(formatNumber);
            ContactNameMananger.loadContactName(number, new NameCallBack() {
                @Override
                public void onSuccess(String s) {
                    // A non-empty name counts as a known contact and triggers the photo load;
                    // empty or failed lookups hide the name line and log as unknown.
                    if (s != null && !"".equals(s)) {
                        mCallName.setText(s);
                        mCallName.setVisibility(View.VISIBLE);
                        mCallPhone.setText(formatNumber);
                        loadContactNameAndIcon();
                        if (mCallStatus == 0) {
                            FirebaseUtils.getInstance().logEvent("call_show_contacts_count");
                        } else {
                            FirebaseUtils.getInstance().logEvent("call_show_contacts_count_outgoing");
                        }
                    } else {
                        mCallName.setVisibility(View.GONE);
                        if (mCallStatus == 0) {
                            FirebaseUtils.getInstance().logEvent("call_show_unkown_count");
                        } else {
                            FirebaseUtils.getInstance().logEvent("call_show_unkown_count_outgoing");
                        }
                    }
                }

                @Override
                public void onFailure() {

                    mCallName.setVisibility(View.GONE);
                    if (mCallStatus == 0) {
                        FirebaseUtils.getInstance().logEvent("call_show_unkown_count");
                    } else {
                        FirebaseUtils.getInstance().logEvent("call_show_unkown_count_outgoing");
                    }
                }
            });
            OfflinePhoneManager.callOfflineSearchNumber(number, new SearchNumberOfflineDataCallBack() {
                @Override
                public void DataCallBack(String data) {
                    if (data != null && !"".equals(data)) {
                        mCallLocation.setText(data);
                        mCallLocation.setVisibility(View.VISIBLE);
                    } else {
                        mCallLocation.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            mCallName.setText(FlashApplication.getInstance().getResources().getString(R.string.unknow_call));
        }
        // This total event fires on every call whether or not the lookups succeed, so it counts
        // shows rather than matches.
        if (mCallStatus == 0) {
            FirebaseUtils.getInstance().logEvent("call_show_all_count");
        } else {
            FirebaseUtils.getInstance().logEvent("call_show_all_count_outgoing");
        }

    }


    /**
     * 设置播放器音量
     *
     * @param value 0最小，越大音量越大
     */
    private void setVolume(float value) {
        // Exceptions are swallowed, e.g. for image themes where no player was ever created.
        try {
            player.setVolume(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded by the same lock as showCallScreen so teardown never interleaves with a new show.
     * The player is stopped, released and nulled before the window goes, the animator is
     * cancelled, and the flash is released only when a window manager exists. overlay is nulled
     * even if removal throws, so repeated calls are harmless.
     */
    public void hide() {
        synchronized (lock) {
            if (overlay != null) {
                try {
                    if (player != null) {
                        try {
                            player.stop();
                            player.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        player = null;
                    }
                    if (mAnswerAnimator != null) {
                        mAnswerAnimator.cancel();
                        mAnswerAnimator = null;
                    }

                    if (mWindow != null) {
                        LedFlashManager.releaseAll(); //关闭长亮
                        if (LogE.isLog) {
                            LogE.e("wbb", "来电activity onDestroy");
                        }
                        mWindow.removeView(overlay);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                overlay = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every call-control branch performs its telephony action first and then hides the
        // overlay.
        switch (v.getId()) {
            case R.id.iv_outgoing_end:
                CallUtils.endCall(mContext);
                hide();
                FirebaseUtils.getInstance().logEvent("call_show_outgoing_endCall");
                break;
            // The right button's role depends on isLeftAnswer, mirroring the icons chosen in
            // initView.
            case R.id.iv_right:
                if (isLeftAnswer) {//挂掉
                    CallUtils.endCall(mContext);
                    hide();
                    FirebaseUtils.getInstance().logEvent("call_show_endCall");
                } else {
                    CallUtils.acceptRingingCall(mContext);
                    hide();
                    FirebaseUtils.getInstance().logEvent("call_show_accept");
                }
                break;
            case R.id.iv_left:
                if (isLeftAnswer) {
                    CallUtils.acceptRingingCall(mContext);
                    hide();
                    FirebaseUtils.getInstance().logEvent("call_show_accept");
                } else {
                    CallUtils.endCall(mContext);
                    hide();
                    FirebaseUtils.getInstance().logEvent("call_show_endCall");
                }
                break;
            case R.id.iv_more:
                try {
                    if (mMoreWindow == null) {
                        initMorePopuWindow();
                    }
                    if (mMoreWindow != null) {
                        // In Arabic layouts the popup is anchored top-start, otherwise top-end;
                        // the y offset is 14 dp plus 25 px, e.g. 42 + 25 = 67 px if dip2px gives
                        // 42.
                        if (Utils.isArabic(mContext)) {
                            mMoreWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 5, DisplayUtil.dip2px(mContext, 14) + 25);
                        } else {
                            mMoreWindow.showAtLocation(v, Gravity.TOP | Gravity.END, 5, DisplayUtil.dip2px(mContext, 14) + 25);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fl_set:
                try {
                    FirebaseUtils.getInstance().logEvent("videocallerid_report");
                    // Reports the current theme's data id and closes the popup with a toast on
                    // success.
                    ReportVideoCallerIdManager.reportVideoCallerId(mHomeInfo.getDataId(), new ReportVideoCallerIdManager.CallBack() {
                        @Override
                        public void success() {
                            if (mMoreWindow != null) {
                                mMoreWindow.dismiss();
                            }
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.has_been_report), Toast.LENGTH_LONG).show();
                        }
                        //失败也不用管，也不提示
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.iv_has_audio:
                // Switches between silent and full volume and swaps the icon to match; on a new
                // show it starts from the theme's has_audio flag.
                if (is_open_voice) {//原本是开放状态
                    mIvHasAudio.setImageResource(R.drawable.ic_close_voice);
                    is_open_voice = false;
                    setVolume(0);
                } else {//原本是关闭状态
                    mIvHasAudio.setImageResource(R.drawable.ic_open_voice);
                    is_open_voice = true;
                    setVolume(1);
                }
                break;
            // Closes only the overlay; the call itself keeps ringing or continues.
            case R.id.iv_close:
                if (mCallStatus == 0) {
                    FirebaseUtils.getInstance().logEvent("call_screen_close");
                } else {
                    FirebaseUtils.getInstance().logEvent("call_screen_close_outgoing");
                }
                hide();
                break;
        }
    }

    /**
     * 显示来电界面
     */
    public void showCallScreen(Context con, String number, HomeInfo info, int state) {
        // Stores all inputs before init runs, because initView and setData read mCallStatus,
        // mHomeInfo and mPhone_number.
        synchronized (lock) {
            mContext = con;
            mHomeInfo = info;
            mPhone_number = number;
            mCallStatus = state;
            init();
        }
    }

    /**
     * Creates a fresh ExoPlayer bound to the player view. It plays the URI from the start as soon
     * as it is ready, cropping to fill the screen and looping forever until hide stops and
     * releases it.
     */
    private void playVideo(String Url) {
        try {
            mPlayerView.setVisibility(View.VISIBLE);
            player = new ExoPlayer.Builder(mContext).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    if (LogE.isLog) {
                        LogE.e("tony", "playWhenReady:" + playWhenReady);
                    }

                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (LogE.isLog) {
                        LogE.e("tony", "isPlaying:" + isPlaying);
                    }

                }
            });
            mPlayerView.setPlayer(player);
            MediaItem mediaItem = MediaItem.fromUri(Url);
            player.setMediaItem(mediaItem);
            // autoPlay : when to play the video. Set it to false to let your application configure playback conditions
            // and then manually trigger playback later with mPlayerView.getPlayer().play()
            boolean autoPlay = true;
            player.setPlayWhenReady(autoPlay);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            // Starts from the first item at position 0 ms, so each show begins at the start of the
            // clip.
            player.seekTo(0, 0);
            // REPEAT_MODE_ALL makes the single clip restart each time it ends, for as long as the
            // call screen is up.
            player.setRepeatMode(ExoPlayer.REPEAT_MODE_ALL);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
