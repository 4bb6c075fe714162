/*
 * SurfaceView that owns a MediaPlayer and plays a file or URL into its own surface. The surface
 * lifecycle drives the player: surfaceCreated builds the player and prepares any stored path, and
 * surfaceDestroyed saves the position and releases the player. Playback starts only after both
 * onPrepared and a nonzero onVideoSizeChanged have arrived, in either order. startVideoPlayback
 * then sizes the surface, stretches the layout, restores the saved position and pause state, and
 * notifies the listener. Positions passed to or from callers are in seconds, while mLastTime and
 * setProcess use milliseconds.
 */
package com.norrilor.lib.base.vedio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

public class PlayerSurface extends SurfaceView implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "MediaPlayerDemo";
    private static final String MEDIA = "media";

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private OnVideoStatusChangeListener mOnVideoStatusChangeListener;

    private int mVideoWidth;
    private int mVideoHeight;
    private MediaPlayer mMediaPlayer;
    /**
     * This flag and the next form the start gate; doCleanUp clears both before every new
     * preparation.
     */
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    private boolean mIsStoped = false;
    /**
     * Milliseconds to seek to after playback starts; set by surfaceDestroyed or setLastStatus.
     */
    private int mLastTime;
    /**
     * When true, startVideoPlayback pauses right after starting, so a paused video comes back
     * paused.
     */
    private boolean mIsPause;
    
    private int mPlayPercent;
    private String mPath;

    private PlayerSurface mPreview;

    private SurfaceHolder holder;
    private Bundle extras;

    public PlayerSurface(Context context) {
        super(context);
        holder = this.getHolder();
        holder.addCallback(this);
        // Push buffers are required for MediaPlayer display on older Android versions; newer
        // versions set this type automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setOnVideoStatusChangeListener(OnVideoStatusChangeListener l) {
        mOnVideoStatusChangeListener = l;
    }

    public interface OnVideoStatusChangeListener {
        public void onVideoPlayed();
        public void onVideoPlayEnded();
        public void onViewInited();
    }

    public boolean isReady() {
        return mIsVideoReadyToBePlayed;
    }

    /**
     * Returns seconds, truncated (95500 ms gives 95), 0 when nothing is playing and -1 if the
     * player throws.
     */
    public int getDuration() {
        int len = 0;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                len = mMediaPlayer.getDuration() / 1000;
            }
        }  catch (Exception e) {
            len = -1;
            e.printStackTrace();
        }
        return len;
    }

    /**
     * Returns seconds, or -1 when there is no player or it is not playing.
     */
    public int getCurrentPosition() {
        int now = -1;
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                now = mMediaPlayer.getCurrentPosition() / 1000;
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return now;
    }

    /**
     * If the surface does not exist yet, only the path is stored and surfaceCreated prepares it
     * later. Otherwise the gate flags are cleared and the player is reset before the asynchronous
     * prepare, which ends in onPrepared.
     */
    public void play(String path) {
        mPath = path;
        try{
            if (mMediaPlayer != null) {
                doCleanUp();
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mPath);
                mMediaPlayer.prepareAsync();
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    private void initVideo() {
        try {
            doCleanUp();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnSeekCompleteListener(this);
            // Binds output to this view's holder, so the player can only be built once the surface
            // exists.
            mMediaPlayer.setDisplay(holder);
            if (mPath != null) {
                mMediaPlayer.setDataSource(mPath);
                mMediaPlayer.prepareAsync();
            }
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffered share of the stream, from 0 to 100.
        mPlayPercent = percent;
    }

    public int getPlayPercent() {
        return mPlayPercent;
    }

    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion called");
        if (mOnVideoStatusChangeListener != null) {
            mOnVideoStatusChangeListener.onVideoPlayEnded();
        }
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero size means the size is not known yet, so the gate stays closed until a real size
        // arrives.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        // Opens the gate if onPrepared arrived first.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "onPrepared called");
        mIsVideoReadyToBePlayed = true;
        // The ready flag was just set, so this now waits only on a known video size.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged called");
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
        if (mMediaPlayer != null) {
            // The position is saved only while playing; startVideoPlayback seeks back to it after
            // the next surface creation.
            if (mMediaPlayer.isPlaying()) {
            	mLastTime = mMediaPlayer.getCurrentPosition();
            }

            releaseMediaPlayer();
        }
        doCleanUp();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
        initVideo();
        if (mOnVideoStatusChangeListener != null) {
            mOnVideoStatusChangeListener.onViewInited();
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    /**
     * Called only once the video is both prepared and sized. Stretch mode (1) is applied before
     * start, then the seek to mLastTime and the pause state are applied. A seek also triggers
     * onSeekComplete, which reports onVideoPlayed again.
     */
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        Log.v(TAG, "The isstop is:" + mIsStoped + ";The mLastTime is:" + mLastTime);
        setVideoMode(1);
        mMediaPlayer.start();
        Log.v(TAG, "start");
        if (mLastTime != 0) {
            mMediaPlayer.seekTo(mLastTime);
            Log.v(TAG, "seek");
        }
        if (mIsPause) {
            mMediaPlayer.pause();
            Log.v(TAG, "pause");
        }

        if (mOnVideoStatusChangeListener != null) {
            mOnVideoStatusChangeListener.onVideoPlayed();
        }
    }

    /**
     * time is in milliseconds, unlike seekTo, which takes seconds.
     */
    public void setLastStatus(int time, boolean pause) {
        mLastTime = time;
        mIsPause = pause;
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public void pause() {
        mMediaPlayer.pause();
        mIsPause = true;
    }

    public void start() {
        mMediaPlayer.start();
        mIsPause = false;
    }

    public void seekTo(int process) {
        // Converts seconds to milliseconds, so 30 seeks to 30000.
        mMediaPlayer.seekTo(process * 1000);
    }

    public void reset() {
        mMediaPlayer.reset();

    }

    public void setDataSource(String path) {
        try {
            mMediaPlayer.setDataSource(path);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepare() {
        try {
            mMediaPlayer.prepare();
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // After release, play only stores the path until surfaceCreated builds a new player.
        doCleanUp();
        releaseMediaPlayer();
    }

    public void setStopFlag(boolean stop) {
        mIsStoped = stop;
    }

    public void setProcess(int skip) {
        // skip is in milliseconds and may be negative to move back.
        mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + skip);
    }

    // 设置主窗体类型 0=原始 1=拉伸铺满 2=比例
    public int setVideoMode(int mode) {
        int flag = -1;
        if (mIsVideoSizeKnown) {
            android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) getLayoutParams();
            Log.v(TAG, "The mode is:" + mode + ";and the width is:" + getWidth() + ";and the height is:" + getHeight());
            Log.v(TAG, "the Vwidth is:" + mMediaPlayer.getVideoWidth() + ";and the Vheight is:"
                    + mMediaPlayer.getVideoHeight());
            switch (mode) {
                case 0:
                    lp.width = mMediaPlayer.getVideoWidth();
                    lp.height = mMediaPlayer.getVideoHeight();
                    break;
                case 1:
                    lp.width = android.widget.LinearLayout.LayoutParams.FILL_PARENT;
                    lp.height = android.widget.LinearLayout.LayoutParams.FILL_PARENT;
                    break;
                case 2:
                    // compare aspect ratios by cross-multiplying to avoid integer truncation
                    if (mMediaPlayer.getVideoWidth() * getHeight() > getWidth() * mMediaPlayer.getVideoHeight()) {
                        lp.width = android.widget.LinearLayout.LayoutParams.FILL_PARENT;
                        lp.height = mMediaPlayer.getVideoHeight() * getWidth() / mMediaPlayer.getVideoWidth();
                    } else {
                        lp.width = mMediaPlayer.getVideoWidth() * getHeight() / mMediaPlayer.getVideoHeight();
                        lp.height = android.widget.LinearLayout.LayoutParams.FILL_PARENT;
                    }
                    break;
            }
            setLayoutParams(lp);
            flag = 0;
        }
        return flag;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mOnVideoStatusChangeListener != null) {
            mOnVideoStatusChangeListener.onVideoPlayed();
        }
    }

}
