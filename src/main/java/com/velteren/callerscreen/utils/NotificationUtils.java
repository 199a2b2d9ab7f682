/*
 * Posts a one-off reminder notification that opens MainActivity with the extra "push" = "Seven",
 * gated by a millisecond timestamp kept in AppPreferences. The reminder is posted only once that
 * time is at least seven days old. Right after posting, the stored value is set to -1, which the
 * gate treats as already sent, so the reminder is posted at most once until something else stores
 * a new time.
 */
package com.velteren.callerscreen.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;

public class NotificationUtils {

    public static void showSevenDaysNotification(Context context){
        try{
            long lastDays = AppPreferences.getLastDays();
            // Returns early when the stored time is negative or younger than 7*24*3600*1000 =
            // 604,800,000 ms, a product that still fits in an int. For example, a time stored
            // three days ago gives a difference of about 259,200,000, so nothing is posted.
            if(lastDays<0||System.currentTimeMillis()-lastDays<7*24*3600*1000){
                return;
            }
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context, "CallerScreen");

            Intent intent =new Intent(context, MainActivity.class);
            intent.putExtra("push", "Seven");
            // Request code 0 keeps this PendingIntent distinct from the ones PermissionUtil
            // creates for MainActivity, which use codes 1, 1018 and 1010.
            PendingIntent pendingValue = PendingIntent.getActivity(context, 0, intent, Utils.getPendingIntentFlags());
            builder.setContentIntent(pendingValue)
                    .setContentTitle(context.getString(R.string.Color_your_Phone))
                    .setContentText(context.getString(R.string.Makeyour_own_Caller_screen_unique));
            builder.setSmallIcon(R.drawable.msg_icon);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                // On API 26+ a notification must name a registered channel. PermissionUtil
                // registers this same channel id with a different display name, so whichever call
                // runs last sets that name.
                NotificationChannel channel = new NotificationChannel("com.velteren.callerscreen_notfication_N", "CallerScreen", NotificationManager.IMPORTANCE_DEFAULT);
                if(manager!=null){
                    manager.createNotificationChannel(channel);
                    builder.setChannelId("com.velteren.callerscreen_notfication_N");
                }

            }
            if(manager!=null){
                // The event is logged and the time cleared only when a NotificationManager was
                // obtained, so a missing manager leaves the gate open for a later call.
                manager.notify(100102,builder.build());
                FirebaseUtils.getInstance().logEvent("SevenPushCount");
                AppPreferences.setLastDays(-1);
            }
        }catch (Exception e){
            // Any failure is printed and swallowed, and the stored time is left unchanged.
            e.printStackTrace();
        }

    }
}
