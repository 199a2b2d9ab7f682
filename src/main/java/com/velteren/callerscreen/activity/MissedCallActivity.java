/*
 * Shows a missed-call card with the number passed in the "phone" intent extra and the current
 * time, and fills an ad slot through the shared AdmMissTool singleton. initView binds views and
 * wires four buttons (call, message, settings, close), and each of them finishes the activity.
 * initData needs those views already bound, because it writes into them and asks the tool for an
 * ad. Opening the ad also closes the screen. On destroy the tool preloads a fresh ad with no
 * callback, so it is cached for the next showing.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.ad.AdUtil;
import com.velteren.callerscreen.ad.AdmMissTool;
import com.velteren.callerscreen.utils.CallLogUtils;
import com.velteren.callerscreen.utils.DateUtil;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Date;

public class MissedCallActivity extends BaseActivity {


    private TextView mMisscallAppName;
    private ImageView mMisscallMore;
    private ImageView mMisscallClose;
    private TextView mMisscallText;
    private TextView mMisscallPhone;
    private TextView mMisscallTime;
    private CardView mMisscallCall;
    private TextView mMisscallCallText;
    private CardView mMisscallMessage;
    private TextView mMisscallMessageText;
    /**
     * Read from the "phone" extra. It may be null, and every use checks for that before dialing or
     * messaging.
     */
    private String phone;
    /**
     * Container whose children are swapped for each ad view delivered by the tool.
     */
    private CardView mMisscallAd;

    @Override
    protected void initData() {
        super.initData();
        // Null when the starting intent has no "phone" extra; the number view then keeps its
        // layout text.
        phone = getIntent().getStringExtra("phone");

        if (phone != null) {
            mMisscallPhone.setText(phone);
        }

        // This is the moment initData runs, not a time read from the call log.
        String formatTime = DateUtil.getFormatTime(new Date());
        mMisscallTime.setText(formatTime);

        if (LogE.isLog) {
            LogE.e("wbb", "initData");
        }
        // The callback may run at once with a cached ad or later after a network load. It never
        // runs outside the country check or when offline.
        AdmMissTool.getInstance().getAD(this, new AdmMissTool.ShowAdLoaded() {
            @Override
            public void showNativeAdLoaded(NativeAd unNativeAd) {
                if (LogE.isLog) {
                    LogE.e("wbb", "加载出广告");
                }
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_misscall, null);
                AdUtil adUtil = new AdUtil();
                adUtil.populateUnifiedNativeAdView(unNativeAd, adView);
                // Clearing first means a second delivery replaces the previous ad view instead of
                // stacking under it.
                mMisscallAd.removeAllViews();
                mMisscallAd.addView(adView);
            }
        });

        // The tool holds a single listener slot, so this replaces any earlier one. Opening the ad
        // closes this screen.
        AdmMissTool.getInstance().setOnAdLoaded(new AdmMissTool.OnAdLoaded() {
            @Override
            public void onAdOpened() {

                finish();
            }
        });
    }

    @Override
    protected void initView() {
        // Window features have to be requested before setContentView, so this call stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_misscall);
        mMisscallAppName = (TextView) findViewById(R.id.misscall_app_name);
        mMisscallMore = (ImageView) findViewById(R.id.misscall_more);
        mMisscallClose = (ImageView) findViewById(R.id.misscall_close);
        mMisscallText = (TextView) findViewById(R.id.misscall_text);
        mMisscallPhone = (TextView) findViewById(R.id.misscall_phone);
        mMisscallTime = (TextView) findViewById(R.id.misscall_time);
        mMisscallCall = (CardView) findViewById(R.id.misscall_call);
        mMisscallCallText = (TextView) findViewById(R.id.misscall_call_text);
        mMisscallMessage = (CardView) findViewById(R.id.misscall_message);
        mMisscallMessageText = (TextView) findViewById(R.id.misscall_message_text);
        mMisscallAd = (CardView) findViewById(R.id.misscall_ad);

        Typeface typeface = TypeFaceUtil.getRobotoRegular();

        mMisscallAppName.setTypeface(typeface, Typeface.BOLD);
        mMisscallText.setTypeface(typeface);
        mMisscallPhone.setTypeface(typeface);
        mMisscallTime.setTypeface(typeface);
        mMisscallCallText.setTypeface(typeface);
        mMisscallMessageText.setTypeface(typeface);

        mMisscallCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone != null) {
                    Utils.callPhone(MissedCallActivity.this, phone);
                }
                // Runs even when phone is null, so the button always dismisses the card.
                finish();
            }
        });

        mMisscallMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (phone != null) {
                        // When this reports an unknown number, a toast is shown instead of opening
                        // messaging.
                        boolean noTags = CallLogUtils.isUnkonwnNumber(phone);
                        if (!noTags){
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            smsIntent.setType("vnd.android-dir/mms-sms");
                            smsIntent.setData(Uri.parse("smsto:" + phone));
                            // Starts messaging in a new task, clearing any existing task of the
                            // target activity.
                            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(smsIntent);
                        }else {
                            Toast.makeText(MissedCallActivity.this, getResources().getString(R.string.unknow_call), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Reached after either branch and after a caught exception, so the card always
                // closes.
                finish();
            }
        });

        mMisscallMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MissedCallActivity.this, SettingActivity.class);
                // A new-task flag because this activity finishes right after starting settings.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        mMisscallClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LogE.isLog) {
            LogE.e("wbb", "onDestroy");
        }
        // Uses the application context because this activity is going away. With a null callback
        // the loaded ad is only cached, ready for the next getAD.
        AdmMissTool.getInstance().refreshAd(getApplicationContext(),null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LogE.isLog) {
            LogE.e("wbb", "onResume");
        }
    }
}
