/*
 * Drives the player's overlay from the play state the NiceVideoPlayer library reports.
 * onPlayStateChanged sets which views show and starts or stops three Runnables on one main-thread
 * Handler: a progress ticker, a bottom-bar hider and a tips hider. onClick turns taps into player
 * calls (start, restart, pause, full screen) or listener calls, and releasing the seek bar turns
 * its progress into a seek. reset() returns the overlay to its first look, both at construction
 * and whenever the player goes idle.
 */
package com.evrovan.teemo.r1.custom.autorecord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

import java.util.Locale;

/**
 * The controls laid over the auto-record video player: the video's snapshot until the picture
 * plays, a title, a centre play button, a loading spinner, a bottom bar (play/pause, position,
 * seek bar, length, full screen) and a "more" button. A tap on the picture shows or hides the
 * bottom bar, which hides itself after 3 s of playing. The listener hears the "more" button and
 * the end of each video.
 */
public class MyVideoPlayerController extends NiceVideoPlayerController implements View.OnClickListener {
    private static final long HIDE_DELAY_MS = 3000;
    private static final long PROGRESS_INTERVAL_MS = 500;

    public interface VideoPlayerControllerListener {
        void clickVideoMoreBtn();

        void videoPlayFinished();
    }

    /**
     * One Handler carries all three Runnables, so removeCallbacks on it cancels any that are
     * pending.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoPlayerControllerListener mListener;
    private boolean mTrackingSeek;

    private SimpleDraweeView mBackImage;
    private TextView mTitle;
    private ImageView mCenterStart;
    private ProgressBar mLoading;
    private LinearLayout mBottom;
    private ImageView mRestartPause;
    private TextView mPosition;
    private SeekBar mSeek;
    private TextView mDuration;
    private ImageView mFullScreen;
    private TextView mTips;

    private final Runnable mHideBottom = new Runnable() {
        @Override
        public void run() {
            mBottom.setVisibility(GONE);
        }
    };

    private final Runnable mHideTips = new Runnable() {
        @Override
        public void run() {
            mTips.setVisibility(GONE);
        }
    };

    /**
     * The ticker reposts itself every 500 ms until removeCallbacks stops it. It keeps going while
     * paused, showing the same position.
     */
    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public MyVideoPlayerController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.my_video_player_controller, this, true);
        mBackImage = (SimpleDraweeView) findViewById(R.id.iv_back_image);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mCenterStart = (ImageView) findViewById(R.id.iv_center_start);
        mLoading = (ProgressBar) findViewById(R.id.pb_loading);
        mBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mRestartPause = (ImageView) findViewById(R.id.iv_restart_pause);
        mPosition = (TextView) findViewById(R.id.tv_position);
        mSeek = (SeekBar) findViewById(R.id.sb_seek);
        mDuration = (TextView) findViewById(R.id.tv_duration);
        mFullScreen = (ImageView) findViewById(R.id.iv_full_screen);
        mTips = (TextView) findViewById(R.id.tv_tips);

        mCenterStart.setOnClickListener(this);
        mRestartPause.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        // The controller listens to its own clicks, so a tap on the picture reaches onClick with v
        // equal to this.
        setOnClickListener(this);
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the finger drags, the bottom bar must not hide and updateProgress leaves
                // the thumb alone.
                mTrackingSeek = true;
                mHandler.removeCallbacks(mHideBottom);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTrackingSeek = false;
                // The max check avoids a division by zero, and the product is taken in long
                // because a 3,600,000 ms video at progress 1,000 would pass the int range. With
                // duration 200,000 ms, progress 50 and max 100, the seek goes to 100,000 ms.
                if (mNiceVideoPlayer != null && seekBar.getMax() > 0) {
                    long position = (long) mNiceVideoPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax();
                    mNiceVideoPlayer.seekTo((int) position);
                }
                // The hide timer restarts only if the player is still playing.
                scheduleHideBottom();
            }
        });
        // reset() puts the overlay in its idle look before any player state arrives.
        reset();
    }

    public void setVideoPlayerControllerListener(VideoPlayerControllerListener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** Shows the video's snapshot until the picture plays. */
    public void setBackImageView(String url) {
        mBackImage.setImageURI(url);
        mBackImage.setVisibility(VISIBLE);
    }

    /** Shows a network notice over the picture for 3 s. */
    public void showMobleNetTips(String tips) {
        mTips.setText(tips);
        mTips.setVisibility(VISIBLE);
        mHandler.removeCallbacks(mHideTips);
        // The old hide is removed first, so each call gives the notice a full 3 s.
        mHandler.postDelayed(mHideTips, HIDE_DELAY_MS);
    }

    @Override
    public void onClick(View v) {
        // With no player set, every click is ignored.
        if (mNiceVideoPlayer == null) {
            return;
        }
        // iv_more has no field, so it is matched by id; the other views are matched by reference.
        int id = v.getId();
        if (v == mCenterStart) {
            // An idle player needs start(); in any other state the button goes through restart().
            if (mNiceVideoPlayer.isIdle()) {
                mNiceVideoPlayer.start();
            } else {
                mNiceVideoPlayer.restart();
            }
        } else if (v == mRestartPause) {
            // The same button pauses while playing, and otherwise starts or restarts like the
            // centre button.
            if (mNiceVideoPlayer.isPlaying()) {
                mNiceVideoPlayer.pause();
            } else if (mNiceVideoPlayer.isIdle()) {
                mNiceVideoPlayer.start();
            } else {
                mNiceVideoPlayer.restart();
            }
        } else if (v == mFullScreen) {
            if (mNiceVideoPlayer.isFullScreen()) {
                mNiceVideoPlayer.exitFullScreen();
            } else {
                mNiceVideoPlayer.enterFullScreen();
            }
        } else if (id == R.id.iv_more) {
            if (mListener != null) {
                mListener.clickVideoMoreBtn();
            }
        } else if (v == this) {
            // A tap on the picture toggles the bar: showing it arms the 3 s hide, and hiding it
            // cancels that hide.
            if (mBottom.getVisibility() == VISIBLE) {
                mHandler.removeCallbacks(mHideBottom);
                mBottom.setVisibility(GONE);
            } else {
                mBottom.setVisibility(VISIBLE);
                scheduleHideBottom();
            }
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer.STATE_IDLE:
                reset();
                break;
            case NiceVideoPlayer.STATE_PREPARING:
                mLoading.setVisibility(VISIBLE);
                mCenterStart.setVisibility(GONE);
                // Hiding the tips here also clears an error notice left by STATE_ERROR.
                mTips.setVisibility(GONE);
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                // Each post follows a remove, so PREPARED then PLAYING still leaves one ticker
                // running, not two.
                mHandler.removeCallbacks(mUpdateProgress);
                mHandler.post(mUpdateProgress);
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                mLoading.setVisibility(GONE);
                // The snapshot stays until playing begins.
                mBackImage.setVisibility(GONE);
                mCenterStart.setVisibility(GONE);
                mRestartPause.setImageResource(R.drawable.ic_player_pause);
                mHandler.removeCallbacks(mUpdateProgress);
                mHandler.post(mUpdateProgress);
                scheduleHideBottom();
                break;
            // The hide timer is cancelled and the bar shown, so the bar stays up while paused.
            case NiceVideoPlayer.STATE_PAUSED:
                mLoading.setVisibility(GONE);
                mCenterStart.setVisibility(VISIBLE);
                mRestartPause.setImageResource(R.drawable.ic_player_start);
                mHandler.removeCallbacks(mHideBottom);
                mBottom.setVisibility(VISIBLE);
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                mHandler.removeCallbacks(mUpdateProgress);
                // One last update shows the final position after the ticker stops.
                updateProgress();
                mBackImage.setVisibility(VISIBLE);
                mCenterStart.setVisibility(VISIBLE);
                mRestartPause.setImageResource(R.drawable.ic_player_start);
                if (mListener != null) {
                    mListener.videoPlayFinished();
                }
                break;
            case NiceVideoPlayer.STATE_ERROR:
                mHandler.removeCallbacks(mUpdateProgress);
                mLoading.setVisibility(GONE);
                mCenterStart.setVisibility(VISIBLE);
                mRestartPause.setImageResource(R.drawable.ic_player_start);
                mTips.setText("视频加载失败");
                mTips.setVisibility(VISIBLE);
                // With its hide timer cancelled, the error notice stays up until the next
                // STATE_PREPARING or a new showMobleNetTips.
                mHandler.removeCallbacks(mHideTips);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        // The icon shows shrink in full screen and enlarge otherwise.
        mFullScreen.setImageResource(playMode == NiceVideoPlayer.MODE_FULL_SCREEN
                ? R.drawable.ic_player_shrink : R.drawable.ic_player_enlarge);
    }

    private void reset() {
        mHandler.removeCallbacks(mUpdateProgress);
        mHandler.removeCallbacks(mHideBottom);
        mLoading.setVisibility(GONE);
        mCenterStart.setVisibility(VISIBLE);
        mBackImage.setVisibility(VISIBLE);
        mBottom.setVisibility(GONE);
        mRestartPause.setImageResource(R.drawable.ic_player_start);
        mFullScreen.setImageResource(R.drawable.ic_player_enlarge);
        mSeek.setProgress(0);
        mSeek.setSecondaryProgress(0);
        mPosition.setText(formatTime(0));
        mDuration.setText(formatTime(0));
    }

    private void scheduleHideBottom() {
        mHandler.removeCallbacks(mHideBottom);
        // The bar is set to hide only while playing, so a paused or completed player leaves it
        // showing.
        if (mNiceVideoPlayer != null && mNiceVideoPlayer.isPlaying()) {
            mHandler.postDelayed(mHideBottom, HIDE_DELAY_MS);
        }
    }

    private void updateProgress() {
        if (mNiceVideoPlayer == null) {
            return;
        }
        int duration = mNiceVideoPlayer.getDuration();
        int position = mNiceVideoPlayer.getCurrentPosition();
        mPosition.setText(formatTime(position));
        mDuration.setText(formatTime(duration));
        if (!mTrackingSeek) {
            // The thumb follows position over duration on the bar's scale: 30,000 of 120,000 ms on
            // a max of 100 gives 25. A duration of 0, before the length is known, gives 0.
            mSeek.setProgress(duration > 0 ? (int) ((long) position * mSeek.getMax() / duration) : 0);
        }
    }

    private static String formatTime(int ms) {
        // Negative times show as 00:00, and 125,400 ms gives "02:05". Minutes do not roll into
        // hours, so 3,725,000 ms gives "62:05".
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
