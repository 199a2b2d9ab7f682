/*
 * Receives push messages and registration tokens, and turns a message's notification payload into
 * one tray notification. onMessageReceived reads data keys into open_notifi_type, and for
 * play_video also into instance fields, then calls sendNotification. sendNotification uses that
 * value to choose what a tap opens: an activity or the app's store page. The play_video fields are
 * shared instance state, so sendNotification relies on onMessageReceived having filled them first.
 * onNewToken stores each new token through AppPreferences.
 */
package com.velteren.callerscreen.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "fcm";
    private String data_id, data_url, icon_url, nickname, avatar, download_count, favorite_count;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LogE.e(TAG, "From: " + remoteMessage.getFrom());

        // Stays null when no data key matches, and a null value sends a tap to MainActivity.
        String open_notifi_type = null;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogE.e(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> map = remoteMessage.getData();

            // Keys are checked in this order and each later match overwrites the value, so
            // play_video beats published, which beats open_diy_notifi, and so on. For example,
            // data with open_diy_notifi=open_diy and published=open_published yields
            // open_published.
            if (map.containsKey("resource_update_notifi")) {
                open_notifi_type = map.get("resource_update_notifi");
            }

            if (map.containsKey("version_update_notifi")) {
                open_notifi_type = map.get("version_update_notifi");
            }

            if (map.containsKey("open_diy_notifi")){
                open_notifi_type = map.get("open_diy_notifi");
            }

            if (map.containsKey("published")){
                open_notifi_type = map.get("published");
            }

            // The video details go into fields because sendNotification reads them from there.
            // They are set only when play_video is present; otherwise they keep whatever an
            // earlier message set on this instance.
            if (map.containsKey("play_video")){
                open_notifi_type = map.get("play_video");
                data_id = map.get("data_id");
                data_url = map.get("data_url");
                icon_url = map.get("icon_url");
                nickname = map.get("nickname");
                avatar = map.get("avatar");
                download_count = map.get("download_count");
                favorite_count = map.get("favorite_count");
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            LogE.e(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            LogE.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(),open_notifi_type);
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        if (LogE.isLog){
            LogE.e(TAG, "Refreshed token received");
        }

        //保存token

        AppPreferences.setCurrentFcmToken(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        LogE.e(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle FCM notification title.
     * @param messageBody FCM message body received.
     * @param open_notifi_type what a tap on the notification opens.
     */
    private void sendNotification(String messageTitle,String messageBody,String open_notifi_type) {

        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent= new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context, outside any task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The match is on the map value, not on the key: a resource_update_notifi key reaches
            // this branch only when its value is open_resource_update.
            if (open_notifi_type != null && "open_resource_update".equals(open_notifi_type)){

                intent.setClass(this, MainActivity.class);
                intent.putExtra("resource_update_notifi", "open_resource_update");

            }
            else if (open_notifi_type != null &&  "open_diy".equals(open_notifi_type)){

                intent.setClass(this, MainActivity.class);
                intent.putExtra("open_diy_notifi", "open_diy");

            }
            else if (open_notifi_type != null &&  "open_version_update".equals(open_notifi_type)){

                // Builds a new VIEW intent for the store details page of this package and drops
                // the intent prepared above, so the new-task flag has to be set again.
                intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            }else if (open_notifi_type != null && "open_published".equals(open_notifi_type)){
                intent.setClass(this, MainActivity.class);
                intent.putExtra("published", "open_published");
            }else if (open_notifi_type != null && "play_video".equals(open_notifi_type)){
                // Only this case targets ResultsActivity, passing the video fields that
                // onMessageReceived stored; any of them may be null.
                intent.putExtra("play_video", "play_video");
                intent.putExtra("data_id", data_id);
                intent.putExtra("data_url", data_url);
                intent.putExtra("icon_url", icon_url);
                intent.putExtra("nickname", nickname);
                intent.putExtra("avatar", avatar);
                intent.putExtra("download_count", download_count);
                intent.putExtra("favorite_count", favorite_count);
                intent.setClass(this, ResultsActivity.class);
            } else {

                // Null or unknown values fall back to MainActivity without extras.
                intent.setClass(this, MainActivity.class);

            }

            // Request code 1 is fixed, so every notification shares one PendingIntent slot.
            // Whether its extras are replaced depends on the flags from
            // Utils.getPendingIntentFlags.
            PendingIntent pendingIntent=PendingIntent.getActivity(this,1,intent,Utils.getPendingIntentFlags());

            // The builder starts on the CallerScreen channel id. On Android 8.0 and later, a
            // channel with a different id is created and the builder moves to it, but only when
            // the manager was obtained.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CallerScreen");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel("com.velteren.callerscreen_notfication_N", "CallerScreen", NotificationManager.IMPORTANCE_DEFAULT);

                if (mNotificationManager != null) {

                    mNotificationManager.createNotificationChannel(channel);
                    builder.setChannelId("com.velteren.callerscreen_notfication_N");
                }
            }

            builder.setContentTitle(messageTitle)
                    .setContentText(messageBody).setContentIntent(pendingIntent)
                    .setTicker("CallerScreen")
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(false)
                    .setAutoCancel(true);
            // A fixed id means each new notification replaces the previous one instead of
            // stacking.
            int notifyId = 6688;

            try {

                // Icon and colour setup has its own try, so a failure there is only printed and
                // posting still goes ahead.
                if (Utils.hasSmallIcon(getApplicationContext())){

                    builder.setSmallIcon(R.drawable.msg_icon);
                    builder.setColor(getResources().getColor(R.color.colorIconNotifi));
                }

            }catch (Throwable throwable){

                throwable.printStackTrace();

            }

            if (mNotificationManager != null) {

                mNotificationManager.notify(notifyId, builder.build());
            }
        }catch (Exception e){
            // Any other failure is printed and the notification is abandoned.
            e.printStackTrace();
        }

    }

    /**
     * Subscribes to a topic; only a successful subscription is logged, and only when logging is
     * on.
     */
    private void subscribeTopic(String topic) {

        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    if (LogE.isLog){
                        LogE.e("fcm", "subscribeToTopicOk");
                    }
                }
            }
        });
    }
}
