package com.evrorex.vibeplayerfree.a;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.evrorex.vibeplayerfree.R;

import java.io.File;

/**
 * Plays the video that the detail list sends as extra_data "id|path|kind" in ExoPlayer's player view.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        String[] parts = getIntent().getStringExtra("extra_data").split("\\|");
        player = new ExoPlayer.Builder(this).build();
        ((StyledPlayerView) findViewById(R.id.playerview)).setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(parts[1]))));
        player.prepare();
        player.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
