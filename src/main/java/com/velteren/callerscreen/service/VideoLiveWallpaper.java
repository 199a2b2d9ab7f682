/*
 * Runs a live wallpaper that plays a looping video, taking its file path and sound setting from
 * AppPreferences. Static helpers open the system live-wallpaper chooser with this service
 * preselected, and change the audio by broadcasting VIDEO_PARAMS_CONTROL_ACTION with an int
 * KEY_ACTION extra. Each engine registers a receiver for that action in onCreate and sets its
 * player's volume when a matching broadcast arrives. The MediaPlayer is created and started in
 * onSurfaceCreated, paused and resumed on visibility changes, and released and nulled in
 * onSurfaceDestroyed, so the receiver ignores broadcasts while no surface exists.
 */
package com.velteren.callerscreen.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;

public class VideoLiveWallpaper extends WallpaperService {
    /**
     * Values carried under KEY_ACTION: the receiver mutes on ACTION_VOICE_SILENCE and restores
     * full volume on ACTION_VOICE_NORMAL, ignoring any other value.
     */
    public static final int ACTION_VOICE_SILENCE = 110;
    public static final int ACTION_VOICE_NORMAL = 111;
    /**
     * Shared by the sending helpers and the engine's IntentFilter; both must use the same string
     * for volume broadcasts to match.
     */
    public static final String VIDEO_PARAMS_CONTROL_ACTION = "com.velteren.callerscreen";
    public static final String KEY_ACTION = "action";

    /**
     * Opens the system live-wallpaper chooser with this service's component preselected; the
     * result returns to the activity under request code 777, and any failure to start the chooser
     * is printed and swallowed.
     */
    public static void setToWallPaper(Activity activity) {
        try {
            Intent intent = new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, VideoLiveWallpaper.class));
            activity.startActivityForResult(intent, 777);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts ACTION_VOICE_NORMAL so a registered engine receiver sets the player to full
     * volume on both channels.
     */
    public static void voiceNormal(Context context) {
        try {
            Intent intent = new Intent(VIDEO_PARAMS_CONTROL_ACTION);
            intent.putExtra(KEY_ACTION, ACTION_VOICE_NORMAL);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts ACTION_VOICE_SILENCE so a registered engine receiver sets the player volume to
     * zero while playback keeps running.
     */
    public static void voiceSilence(Context context) {
        try {
            Intent intent = new Intent(VIDEO_PARAMS_CONTROL_ACTION);
            intent.putExtra(KEY_ACTION, ACTION_VOICE_SILENCE);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Engine onCreateEngine() {
        // A new engine is returned on each call, so every engine owns its own player and receiver.
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        /**
         * Held so onDestroy unregisters the same receiver instance that onCreate registered.
         */
        private BroadcastReceiver mVideoParamsControlReceiver;
        /**
         * Null until onSurfaceCreated and again after onSurfaceDestroyed; the receiver checks for
         * null before touching it.
         */
        private MediaPlayer mMediaPlayer;

        VideoEngine() {
        }

        /**
         * Configures a player that onSurfaceCreated has just made: source path, looping, volume,
         * then a blocking prepare and start, in the order MediaPlayer's state rules require; any
         * error is printed and playback simply does not begin.
         */
        private void play() {
            try {
                String path = AppPreferences.getVideoWallpaperPath();

                if (LogE.isLog) {
                    LogE.e("tony", "path1:" + path);

                }
                boolean sound = AppPreferences.getVideoWallpaperVoice();
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.setLooping(true);
                // Volume is per channel from 0 to 1, so the saved sound flag picks silent (0, 0)
                // or full (1, 1).
                if (sound) {
                    mMediaPlayer.setVolume(1, 1);
                } else {
                    mMediaPlayer.setVolume(0, 0);
                }
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            try {
                Log.e("LOG", "onCreate");

                IntentFilter filter = new IntentFilter(VIDEO_PARAMS_CONTROL_ACTION);

                // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU), so that overload is
                // used there, limiting senders to this app, and the two-argument overload is used
                // below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(mVideoParamsControlReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // A broadcast without the extra yields -1, which matches neither case
                            // and changes nothing.
                            int action_voice = intent.getIntExtra(KEY_ACTION, -1);
                            // With no surface the player is gone; the next player takes its volume
                            // from the saved preference in play() instead.
                            if (mMediaPlayer == null) return;
                            switch (action_voice) {
                                case ACTION_VOICE_SILENCE: {
                                    mMediaPlayer.setVolume(0, 0);
                                }
                                break;
                                case ACTION_VOICE_NORMAL: {
                                    mMediaPlayer.setVolume(1, 1);
                                }
                                break;
                            }
                        }
                    }, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {

                    // Same handling as the branch above, registered without export flags for older
                    // platform versions.
                    registerReceiver(
                            mVideoParamsControlReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    int action_voice = intent.getIntExtra(KEY_ACTION, -1);
                                    if (mMediaPlayer == null) return;
                                    switch (action_voice) {
                                        case ACTION_VOICE_SILENCE: {
                                            mMediaPlayer.setVolume(0, 0);
                                        }
                                        break;
                                        case ACTION_VOICE_NORMAL: {
                                            mMediaPlayer.setVolume(1, 1);
                                        }
                                        break;
                                    }
                                }
                            }, filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDestroy() {
            try {
                // Exceptions are caught so that a receiver never registered, for instance when
                // onCreate failed, does not stop super.onDestroy from running.
                unregisterReceiver(mVideoParamsControlReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.e("LOG", "onSurfaceChanged");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            try {
                Log.e("LOG", "onSurfaceCreated");
                // A new player is needed for each surface because the previous one was released in
                // onSurfaceDestroyed; the surface is attached before play so video frames draw
                // onto the wallpaper.
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setSurface(holder.getSurface());
                play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            try {
                Log.e("LOG", "onSurfaceDestroyed");
                // Releases decoder resources, and nulling the field marks the player as gone for
                // the receiver's null check.
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e("LOG", "onVisibilityChanged_visible:" + visible);
            try {
                // Pausing while hidden and calling start when shown again resumes from the paused
                // position rather than restarting the video.
                if (visible)
                    mMediaPlayer.start();
                else
                    mMediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
