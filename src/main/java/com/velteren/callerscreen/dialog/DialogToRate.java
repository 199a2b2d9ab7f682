/*
 * Shows a rating dialog and plays a staged star animation to draw the eye to the fifth star.
 * onCreate finds the views, wires every tappable view to onClick and starts startAnim1. startAnim1
 * to startAnim5 each swap a star to an animated drawable and schedule the next one 500 ms later.
 * The last one pulses the fifth star and starts a pointing-finger hint. The finger's move and
 * scale animations restart each other through their listeners until isClicked is set. onClick
 * turns a tap into filled stars, the feedback row, a delayed store launch or dismissal.
 */
package com.velteren.callerscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;

public class DialogToRate extends Dialog implements View.OnClickListener {
    /**
     * Star views one to five, assigned in onCreate; each star tap in onClick redraws all five so
     * that exactly the stars up to the tapped one look filled.
     */
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    private ImageView iv_star4;
    private ImageView iv_star5;

    /**
     * Root layout of the dialog; onTouchEvent reads its width and height for the inside/outside
     * test.
     */
    private LinearLayout mLlDialog;
    /**
     * Row with the cancel and feedback buttons: shown for a rating of one to four, hidden for
     * five.
     */
    private LinearLayout mLlButton;
    private Context context;

    /**
     * Created in the constructor, so its posts run on the looper of the thread that built the
     * dialog; rate() uses it for the delayed store launch.
     */
    private final Handler handler;
    /**
     * Finger hint animations loaded in onCreate; the end listener of each starts the other, giving
     * a move, scale, pause loop.
     */
    private Animation animiation_per_move;
    private Animation animiation_per_scale;
    private ImageView mIvFinger;
    /**
     * Set to true by a tap on stars one to four and never reset; both finger listeners check it to
     * stop the hint loop instead of restarting it.
     */
    private boolean isClicked;

    /**
     * Only stores the context; no views exist until onCreate runs.
     */
    public DialogToRate(Context context, int theme) {
        super(context, theme);
        this.handler = new Handler();
        this.context = context;
    }

    /**
     * The visibility check makes repeated calls a no-op.
     */
    private void hidenButton() {
        if (mLlButton.getVisibility() == View.VISIBLE) {
            mLlButton.setVisibility(View.GONE);
        }
    }

    /**
     * Waits 500 ms so the filled stars stay on screen, then opens the store page for this app's
     * package and closes the dialog. Star five and the rate button both call it, and each call
     * posts its own runnable, so two quick taps schedule two launches.
     */
    private void rate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showMarket(context, Utils.getPackageNameString(context));
                dismiss();
            }
        }, 500);
    }

    /**
     * The first attempt uses a mailto URI with ACTION_SENDTO, which only matches mail apps;
     * FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an activity.
     */
    private void sendFeedBack() {
        try {
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:support@app.example"));
            email.putExtra(Intent.EXTRA_SUBJECT, "BlingCall-Feedback");
            email.putExtra(Intent.EXTRA_TEXT, Utils.getUserContent());
            email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(email);
        } catch (Exception e1) {
            // No app handles SENDTO: fall back to a generic mail chooser
            try {
                String[] email_array = new String[]{"support@app.example"};
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, email_array);
                email.putExtra(Intent.EXTRA_SUBJECT, "BlingCall-Feedback");
                email.putExtra(Intent.EXTRA_TEXT, Utils.getUserContent());
                // The chooser lists apps that accept the message/rfc822 type; if even this fails,
                // the error is only printed and the user sees nothing.
                context.startActivity(Intent.createChooser(email, "E-mail"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void showButton() {
        if (mLlButton.getVisibility() == View.GONE) {
            mLlButton.setVisibility(View.VISIBLE);
        }
    }

    // Star animations run in a chain, each one starting the next after 500 ms
    private void startAnim1() {
        // Setting the resource again yields a fresh frame animation; the cast relies on that
        // drawable being an animation-list.
        iv_star1.setImageResource(R.drawable.transition);
        AnimationDrawable anim1 = (AnimationDrawable) iv_star1.getDrawable();
        // With a null drawable the chain stops here, so stars two to five never animate and the
        // finger hint never starts.
        if (anim1 != null) {
            if (!anim1.isRunning()) {
                anim1.start();
            }
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnim2();

                }
            }, 500);
        }
    }

    /**
     * Same step as startAnim1 for the second star, then schedules the third.
     */
    private void startAnim2() {
        iv_star2.setImageResource(R.drawable.transition);
        AnimationDrawable anim2 = (AnimationDrawable) iv_star2.getDrawable();
        if (anim2 != null) {
            if (!anim2.isRunning()) {
                anim2.start();
            }
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnim3();
                }
            }, 500);
        }
    }

    /**
     * Same step for the third star, then schedules the fourth.
     */
    private void startAnim3() {
        iv_star3.setImageResource(R.drawable.transition);
        AnimationDrawable anim3 = (AnimationDrawable) iv_star3.getDrawable();
        if (anim3 != null) {
            if (!anim3.isRunning()) {
                anim3.start();
            }
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnim4();
                }
            }, 500);
        }
    }

    /**
     * Same step for the fourth star, then schedules the fifth.
     */
    private void startAnim4() {
        iv_star4.setImageResource(R.drawable.transition);
        AnimationDrawable anim4 = (AnimationDrawable) iv_star4.getDrawable();
        if (anim4 != null) {
            if (!anim4.isRunning()) {
                anim4.start();
            }
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAnim5();
                }
            }, 500);
        }
    }

    /**
     * Unlike the earlier steps, the follow-up is posted even when the drawable is null, so the
     * pulse and finger hint still run. Counting from startAnim1 at 0 ms, star five starts at 2000
     * ms and the pulse at 2500 ms.
     */
    private void startAnim5() {
        iv_star5.setImageResource(R.drawable.transition);
        final AnimationDrawable anim5 = (AnimationDrawable) iv_star5.getDrawable();
        if (anim5 != null && !anim5.isRunning()) {
            anim5.start();
        }
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The scale animation is loaded anew on each run; starting the finger's move
                // animation hands control to the two listeners set up in onCreate.
                Animation anim_scale1 = AnimationUtils.loadAnimation(context, R.anim.iv_scale_rate);
                anim_scale1.setInterpolator(new LinearInterpolator());
                iv_star5.startAnimation(anim_scale1);

                mIvFinger.startAnimation(animiation_per_move);


            }
        }, 500);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; cancel, close and no-thanks all log the same
        // cancel event and only dismiss.
        switch (view.getId()) {
            case R.id.fl_cancel:
                FirebaseUtils.getInstance().logEvent("rate_dilog_cancel_click");
                dismiss();
                break;
            case R.id.fl_feedback:
                FirebaseUtils.getInstance().logEvent("rate_dilog_feedback_click");
                // The dialog closes right after the mail intent is started, whether or not either
                // attempt in sendFeedBack succeeded.
                sendFeedBack();
                dismiss();
                break;
            case R.id.iv_close:
                FirebaseUtils.getInstance().logEvent("rate_dilog_cancel_click");
                dismiss();
                break;
            case R.id.fl_no_thanks:
                FirebaseUtils.getInstance().logEvent("rate_dilog_cancel_click");

                dismiss();
                break;

            // The rate button leaves the star images unchanged, and rate() delays dismissal by 500
            // ms.
            case R.id.fl_rate:
                FirebaseUtils.getInstance().logEvent("rate_dilog_five_star_click");
                rate();

                break;
            // Stars one to four run the same steps and differ only in how many filled images they
            // set. Tapping star three, for example, fills stars 1 to 3 and outlines 4 and 5.
            // isClicked stops the finger loop at its next animation end, and GONE hides the finger
            // at once. The plain images also replace the transition drawables, ending any frame
            // animation still running.
            case R.id.iv_star1:
                FirebaseUtils.getInstance().logEvent("rate_dilog_not_five_star_click");
                isClicked = true;
                mIvFinger.setVisibility(View.GONE);
                iv_star5.clearAnimation();
                mIvFinger.clearAnimation();

                iv_star1.setImageResource(R.drawable.ic_star_48dp);
                iv_star2.setImageResource(R.drawable.ic_star_outline_36dp);
                iv_star3.setImageResource(R.drawable.ic_star_outline_36dp);
                iv_star4.setImageResource(R.drawable.ic_star_outline_36dp);
                iv_star5.setImageResource(R.drawable.ic_star_outline_36dp);

                // Reveals cancel and feedback for a rating below five.
                showButton();
                break;
            case R.id.iv_star2:
                FirebaseUtils.getInstance().logEvent("rate_dilog_not_five_star_click");
                isClicked = true;
                mIvFinger.setVisibility(View.GONE);
                iv_star5.clearAnimation();
                mIvFinger.clearAnimation();

                iv_star1.setImageResource(R.drawable.ic_star_48dp);
                iv_star2.setImageResource(R.drawable.ic_star_48dp);
                iv_star3.setImageResource(R.drawable.ic_star_outline_36dp);
                iv_star4.setImageResource(R.drawable.ic_star_outline_36dp);
                iv_star5.setImageResource(R.drawable.ic_star_outline_36dp);

                showButton();
                break;
            case R.id.iv_star3:
                FirebaseUtils.getInstance().logEvent("rate_dilog_not_five_star_click");
                isClicked = true;
                mIvFinger.setVisibility(View.GONE);
                iv_star5.clearAnimation();
                mIvFinger.clearAnimation();

                iv_star1.setImageResource(R.drawable.ic_star_48dp);
                iv_star2.setImageResource(R.drawable.ic_star_48dp);
                iv_star3.setImageResource(R.drawable.ic_star_48dp);
                iv_star4.setImageResource(R.drawable.ic_star_outline_36dp);
                iv_star5.setImageResource(R.drawable.ic_star_outline_36dp);

                showButton();
                break;
            case R.id.iv_star4:
                FirebaseUtils.getInstance().logEvent("rate_dilog_not_five_star_click");
                isClicked = true;
                mIvFinger.setVisibility(View.GONE);
                iv_star5.clearAnimation();
                mIvFinger.clearAnimation();

                iv_star1.setImageResource(R.drawable.ic_star_48dp);
                iv_star2.setImageResource(R.drawable.ic_star_48dp);
                iv_star3.setImageResource(R.drawable.ic_star_48dp);
                iv_star4.setImageResource(R.drawable.ic_star_48dp);
                iv_star5.setImageResource(R.drawable.ic_star_outline_36dp);

                showButton();
                break;
            // Star five hides the button row, fills all five stars and goes to the store through
            // rate(); unlike stars one to four it does not set isClicked.
            case R.id.iv_star5:
                FirebaseUtils.getInstance().logEvent("rate_dilog_five_star_click");
                hidenButton();
                iv_star5.clearAnimation();
                mIvFinger.clearAnimation();
                mIvFinger.setVisibility(View.GONE);
                iv_star1.setImageResource(R.drawable.ic_star_48dp);
                iv_star2.setImageResource(R.drawable.ic_star_48dp);
                iv_star3.setImageResource(R.drawable.ic_star_48dp);
                iv_star4.setImageResource(R.drawable.ic_star_48dp);
                iv_star5.setImageResource(R.drawable.ic_star_48dp);
                rate();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: every view and both finger animations are assigned before startAnim1 at
        // the end, because startAnim5 later uses iv_star5, mIvFinger and animiation_per_move.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_rate_new);

        // Mirrors the whole window right to left when Utils.isArabic says so; the window null
        // check only skips the mirroring.
        if (Utils.isArabic(context)) {
            if (getWindow() != null) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        Typeface typeface = TypeFaceUtil.getRobotoRegular();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(typeface);

        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setTypeface(typeface);

        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setTypeface(typeface);

        TextView tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        tv_feedback.setTypeface(typeface);

        mLlDialog = (LinearLayout) findViewById(R.id.ll_dialog);
        mLlButton = (LinearLayout) findViewById(R.id.ll_button);

        FrameLayout fl_cancel = (FrameLayout) findViewById(R.id.fl_cancel);

        FrameLayout fl_feedback = (FrameLayout) findViewById(R.id.fl_feedback);
        mIvFinger = (ImageView) findViewById(R.id.iv_finger);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);


        FrameLayout fl_no_thanks = (FrameLayout) findViewById(R.id.fl_no_thanks);
        TextView tv_no_thanks = (TextView) findViewById(R.id.tv_no_thanks);

        FrameLayout fl_rate = (FrameLayout) findViewById(R.id.fl_rate);
        TextView tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_no_thanks.setTypeface(typeface);
        tv_rate.setTypeface(typeface);

        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);
        iv_star4 = (ImageView) findViewById(R.id.iv_star4);
        iv_star5 = (ImageView) findViewById(R.id.iv_star5);

        iv_star1.setOnClickListener(this);
        iv_star2.setOnClickListener(this);
        iv_star3.setOnClickListener(this);
        iv_star4.setOnClickListener(this);
        iv_star5.setOnClickListener(this);

        fl_cancel.setOnClickListener(this);
        fl_feedback.setOnClickListener(this);

        iv_close.setOnClickListener(this);
        fl_no_thanks.setOnClickListener(this);
        fl_rate.setOnClickListener(this);

        // Both animations are loaded once and reused by each turn of the finger loop.
        animiation_per_move = AnimationUtils.loadAnimation(context, R.anim.animiation_per_move);
        animiation_per_scale = AnimationUtils.loadAnimation(context, R.anim.animiation_per_scale);

        // Finger hint loops move -> scale -> pause -> move until a star is clicked
        animiation_per_move.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After a move, the scale follows while no lower star has been tapped; otherwise
                // the finger is removed.
                if (isClicked == false) {
                    mIvFinger.startAnimation(animiation_per_scale);
                } else {
                    mIvFinger.setVisibility(View.GONE);
                }
            }
        });
        animiation_per_scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After a scale, the finger becomes INVISIBLE, which keeps its layout space. After
                // 1000 ms it is shown again and the move restarts, so one cycle is move, scale,
                // then a one-second pause.
                if (isClicked == false) {
                    mIvFinger.setVisibility(View.INVISIBLE);
                    mIvFinger.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIvFinger.setVisibility(View.VISIBLE);
                            mIvFinger.startAnimation(animiation_per_move);
                        }
                    }, 1000);
                } else {
                    mIvFinger.setVisibility(View.GONE);
                }
            }
        });

        startAnim1();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // A back press only logs an analytics event here; super.onKeyDown still gets the key, so
        // Dialog handles back as usual.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                if (LogE.isLog) LogE.e("devlog", "KEYCODE_BACK");
                FirebaseUtils.getInstance().logEvent("rate_dilog_click_back");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches outside the dialog bounds are only logged; the event is always consumed
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The inside area is the root layout's size widened by 10 px on the left, top and
            // right and by 20 px at the bottom. For a 600 by 400 layout, a press at (605, 415)
            // counts as inside and one at (611, 0) as outside.
            if (event.getX() >= -10
                    && event.getY() >= -10
                    && event.getX() < mLlDialog.getWidth() + 10
                    && event.getY() < mLlDialog.getHeight() + 20) {
            } else {
                if (LogE.isLog) LogE.e("devlog", "ACTION_OUTSIDE");
            }
        }
        // Returning true for every event means the touch is consumed and never reaches Dialog's
        // own outside-touch handling.
        return true;
    }
}
