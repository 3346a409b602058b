// Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served here): decodes nothing; keeps
// its media item, surface, play/pause and playback state, and tells its listeners on the main looper.
// While it has a media item and plays, its surface view shows a plain indigo frame for the video.
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private static final String TAG = "ExoPlayer";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaItem mediaItem;
    private SurfaceView surfaceView;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    public static class Builder {
        /**
         * The context is ignored here.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        frame();
    }

    /** The video's frame: shown on the surface view while a media item plays. */
    private void frame() {
        if (surfaceView != null) {
            boolean playing = mediaItem != null && playWhenReady && playbackState == STATE_READY;
            surfaceView.setForeground(playing ? new ColorDrawable(Color.rgb(57, 73, 171)) : null);
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setMediaItem(MediaItem mediaItem) {
        Log.d(TAG, "setMediaItem " + mediaItem.uri);
        this.mediaItem = mediaItem;
        frame();
    }

    public void prepare() {
        Log.d(TAG, "prepare");
        // The player goes straight to READY once a media item is set, with no BUFFERING state as
        // ExoPlayer has, and nothing here ever sets ENDED.
        setPlaybackState(mediaItem == null ? STATE_IDLE : STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        Log.d(TAG, playWhenReady ? "play" : "pause");
        this.playWhenReady = playWhenReady;
        frame();
        for (EventListener l : new ArrayList<>(listeners)) {
            handler.post(() -> l.onPlayWhenReadyChanged(playWhenReady));
        }
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * The position is ignored here; a seek only takes an ended player back to READY.
     */
    public void seekTo(long positionMs) {
        Log.d(TAG, "seekTo " + positionMs);
        if (playbackState == STATE_ENDED) {
            setPlaybackState(STATE_READY);
        }
    }

    public void release() {
        Log.d(TAG, "release");
        listeners.clear();
        playbackState = STATE_IDLE;
        playWhenReady = false;
        frame();
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        frame();
        for (EventListener l : new ArrayList<>(listeners)) {
            handler.post(() -> l.onPlaybackStateChanged(state));
        }
    }
}
