package com.velteren.callerscreen.activity;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.velteren.callerscreen.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Plays a finished video in a loop. The caller passes the file under "video_path" and may pass
 * "isLandscape" for a landscape export, which turns the screen to landscape. Without a path the
 * screen stays empty and only closes.
 */
public class PlayVideoActivity extends BaseActivity {
    private StyledPlayerView mPlayerView;
    private ExoPlayer player;

    @Override
    protected void initView() {
        if (getIntent().getBooleanExtra("isLandscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_play_video);
        mPlayerView = findViewById(R.id.player_view);
        ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        String path = getIntent().getStringExtra("video_path");
        if (path != null && !"".equals(path)) {
            try {
                player = new ExoPlayer.Builder(this).build();
                mPlayerView.setPlayer(player);
                player.setMediaItem(MediaItem.fromUri(path));
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
                player.setPlayWhenReady(true);
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void close() {
        releasePlayer();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void releasePlayer() {
        if (player != null) {
            mPlayerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
