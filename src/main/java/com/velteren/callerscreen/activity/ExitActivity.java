/*
 * Shows an exit layout for one second, then closes itself and opens the home screen. Callers enter
 * through startExitActivity with any Context.
 */
package com.velteren.callerscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velteren.callerscreen.R;

public class ExitActivity extends BaseActivity {

    public static void startExitActivity(Context context){
        context.startActivity(new Intent(context,ExitActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_exit);

        // The Handler posts to the looper of the thread that runs initView. finish runs before
        // HOME is launched, so this screen does not stay on the back stack.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
                Intent MyIntent = new Intent(Intent.ACTION_MAIN);
                MyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(MyIntent);
            }
        }, 1000);
    }
}
