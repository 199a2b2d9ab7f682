/*
 * Applies the saved UI language before any subclass setup, then turns the window right-to-left
 * when Utils.isArabic flags that language. onCreate calls the hooks initBeforeLayout, initViews
 * and initListeners in that fixed order. Each hook is empty here, so subclasses override only the
 * ones they need.
 */
package com.dmcbig.mediapicker;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dmcbig.mediapicker.utils.AppPreferences;
import com.dmcbig.mediapicker.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    protected boolean isArabic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLanguage(AppPreferences.getSwitchLanguage(getApplicationContext()));
        initBeforeLayout();
        isArabic = Utils.isArabic(this);
        // setLayoutDirection exists only from API 17, so on older devices the layout stays
        // left-to-right.
        if (isArabic && Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void setLanguage(String language) {

        Utils.switchLanguage(this, language);
    }

    protected void initBeforeLayout() {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

}
