/*
 * Shows a full-screen in-house video ad whose package name, video URL and AdFormat come from
 * intent extras. ExoPlayer plays the video on a SurfaceView, pausing in onPause and resuming or
 * restarting in onResume. A tap anywhere opens the store through WelsaLinAds, and a close button
 * appears after a delay that depends on the format. Closing by button, or by back press once that
 * is allowed, reports to WelsaLinAds and finishes, and onDestroy releases the player.
 */
package com.welsalin.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import inhouse.AdFormat;
import util.DisplayUtils;

public class FullscreenActivity extends Activity {
    private Handler handler;
    private SimpleExoPlayer player;
    private boolean canClose = false;
    private String packageName;
    private String videoUrl;
    private AdFormat adType;
    private View closeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        packageName = intent.getStringExtra(AdIntentKeys.PACKAGE_NAME);
        videoUrl = intent.getStringExtra(AdIntentKeys.VIDEO_URL);
        String adTypeName = intent.getStringExtra(AdIntentKeys.AD_TYPE);
        // The ad-type extra must name an AdFormat constant, because Enum.valueOf throws on a null
        // or unknown name.
        adType = AdFormat.valueOf(adTypeName);

        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(videoUrl)) {
            showError("Missing package or video");
            finish();
            return;
        }

        handler = new Handler();
        setContentView(R.layout.fullscreen_activity);
        View fullscreenLayout = findViewById(R.id.fullscreen_click);
        fullscreenLayout.setOnClickListener(this::onFullscreenClick);

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this::onCloseClick);
        closeButton.setVisibility(View.INVISIBLE);
        long closeDelay;
        // Rewarded ads hold the close button back for 10 seconds and every other format for 5;
        // back presses are ignored until it shows.
        if (adType == AdFormat.Rewarded) {
            closeDelay = 10 * 1000;
        } else {
            closeDelay = 5 * 1000L;
        }
        handler.postDelayed(this::showCloseButton, closeDelay);

        hideSystemUi();
        initPlayer();
    }

    private static void showError(String message) {
    }

    private void initPlayer() {
        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        // prepare only buffers; playback starts when onResume calls setPlayWhenReady(true).
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surfaceView);
        player.addListener(eventListener);

        Uri uri = Uri.parse(videoUrl);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        player.setMediaItem(mediaItem);
        player.prepare();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        if (player != null) {
            // An ended video is sought to 0 and played again; otherwise setPlayWhenReady resumes,
            // and this is also what starts the first playback after onCreate.
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                // looping play
                player.seekTo(0);
                player.play();
            } else {
                player.setPlayWhenReady(true);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy, and a close button still due is not
        // shown.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (canClose) {
            closeAd();
        }
    }

    private void hideSystemUi() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Re-applied on every resume so the layout returns to full screen each time the activity
        // comes back.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN// hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    private void onFullscreenClick(View view) {
        openAdTarget();
    }

    private void onCloseClick(View view) {
        closeAd();
    }

    private void openAdTarget() {
        WelsaLinAds.openStore(this, adType, packageName);
    }

    private void closeAd() {
        // WelsaLinAds is told about the close before finish, with the same adType that openStore
        // uses.
        WelsaLinAds.onAdClosed(this, adType);
        finish();
    }

    private void releasePlayer() {
        if (player == null) {
            return;
        }
        // The listener is removed before release, and player is nulled so that later onPause,
        // onResume or a repeated call skip it.
        player.removeListener(eventListener);
        player.release();
        player = null;
    }

    private void showCloseButton() {
        // canClose gates onBackPressed, and it only becomes true here.
        canClose = true;
        closeButton.setVisibility(View.VISIBLE);
    }

    // check cutout
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Root insets, and so the cutout, are read only when focus is gained, once the window is
        // attached, and the read repeats on each regain.
        if (hasFocus) {
            applyCutoutMargin();
        }
    }

    private void applyCutoutMargin() {
        // DisplayCutout exists from API 28 (P), so older devices keep the layout's own margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets == null) return;
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout == null) {
                return;
            }

            // The cast requires the close button's parent to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
            // The top margin is the cutout's safe top inset plus 10 dp from DisplayUtils.dpToPx;
            // if that gives 30 px, an 80 px inset yields 110.
            int margin = cutout.getSafeInsetTop() + (int) DisplayUtils.dpToPx(this, 10f);
            lp.topMargin = margin;
            closeButton.setLayoutParams(lp);
        }
    }

    // Event listeners
    private final Player.EventListener eventListener = new Player.EventListener() {

    };
}
