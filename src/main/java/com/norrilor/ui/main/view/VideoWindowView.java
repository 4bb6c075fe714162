/*
 * Hosts a video player in an inflated frame. initView creates a PlayerSurface, registers this view
 * as its status listener and places it in ll_video_con. playUrl forwards a URL to the player.
 * hiddenVideo and showVideo detach and reattach that same player instance. When the player reports
 * playback, the mask layer is hidden. The nested TTView is a SurfaceView that fills itself red
 * from a new thread once its surface is created.
 */
package com.norrilor.ui.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrilor.R;
import com.norrilor.lib.base.vedio.PlayerSurface;

public class VideoWindowView extends FrameLayout implements PlayerSurface.OnVideoStatusChangeListener {

    private static final String TAG = "VideoWindowView";

    private PlayerSurface mPlayerView;
    private TTView view;

    public VideoWindowView(Context context) {
        super(context);
        initView(context);

    }

    private void initView(Context context) {

        // inflate layout
        View.inflate(context, R.layout.view_video_window, VideoWindowView.this);

        // create video view
        mPlayerView = new PlayerSurface(context);

        // The listener is registered before any play call, so onVideoPlayed can reach this view.
        mPlayerView.setOnVideoStatusChangeListener(this);

        LinearLayout videoCon = (LinearLayout) findViewById(R.id.ll_video_con);
        videoCon.setBackgroundColor(Color.GREEN);
        videoCon.addView(mPlayerView);

    }

    public void playUrl(String url) {
        mPlayerView.play(url);
    }

    public void hiddenVideo() {
        Log.v(TAG, "hiddenview...........");
        LinearLayout con = (LinearLayout) findViewById(R.id.ll_video_con);
        // removeAllViews detaches every child of the container, not just the player; mPlayerView
        // stays referenced so showVideo can add it back.
        con.removeAllViews();
    }

    public void showVideo() {
        Log.v(TAG, "showView...........");
        LinearLayout con = (LinearLayout) findViewById(R.id.ll_video_con);
        // Call only after hiddenVideo: a View has one parent, and addView throws
        // IllegalStateException if the player is still attached.
        con.addView(mPlayerView);
    }

    @Override
    public void onVideoPlayed() {
        LinearLayout maskLayout = (LinearLayout) findViewById(R.id.rl_mask_con);
        // The mask stops drawing but keeps its place in the layout.
        maskLayout.setVisibility(INVISIBLE);
    }

    @Override
    public void onVideoPlayEnded() {

    }

    @Override
    public void onViewInited() {

    }

    class TTView extends SurfaceView implements SurfaceHolder.Callback {

        public TTView(Context context) {
            super(context);
            this.getHolder().addCallback(this);
        }

        public void odraw() {
            Canvas can = this.getHolder().lockCanvas();
            can.drawColor(Color.RED);
            this.getHolder().unlockCanvasAndPost(can);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The canvas is locked, filled and posted on a new thread rather than inside the
            // callback.
            Thread t = new Thread() {
                public void run() {
                    odraw();
                    super.run();
                }
            };
            t.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

    }
}
