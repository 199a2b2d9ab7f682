/*
 * Base for the app's activities, giving them a fixed creation order. In onCreate, the saved
 * language is applied, then the subclass builds its views in initView and loads data in initData.
 * After that the layout is mirrored for Arabic, and onViewPosted and onViewShown run in a posted
 * task. attachBaseContext installs split support for each activity.
 */
package com.velteren.callerscreen.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.play.core.splitcompat.SplitCompat;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set only after initView and initData return, so those two methods always see false.
     */
    protected boolean arabicLayout;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Makes classes and resources from installed feature splits available to this activity.
        SplitCompat.installActivity(this);
    }

    protected abstract void initView();

    /**
     * Runs right after initView, so the views it bound are there.
     */
    protected void initData(){

    }

    protected void onViewPosted(){

    }

    protected void onViewShown(){

    }

    /**
     * Subclasses may override this to change or skip the locale switch.
     */
    protected void applyLanguage(String language){
        Utils.switchLanguage(this, language);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView so the layout it inflates already uses the chosen locale. It needs
        // FlashApplication's onCreate to have already set the singleton.
        applyLanguage(FlashApplication.getInstance().currentLanguage);
        initView();
        initData();
        arabicLayout=Utils.isArabic(this);
        if(arabicLayout){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // run the post-layout hooks once the decor view is attached
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // onViewPosted always runs before onViewShown, and both run in the same posted
                // task.
                onViewPosted();
                onViewShown();
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
