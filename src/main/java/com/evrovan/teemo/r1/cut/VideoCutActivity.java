/*
 * Lets the user pick a segment of a local video and re-encodes it with an FFmpeg binary, then
 * passes the result on to publishing. A two-thumb seek bar holds the start and end as percentages.
 * For videos up to 60 seconds those percentages cover the whole clip. Longer videos get a
 * horizontally scrolling thumbnail strip whose visible width equals 60 seconds, so a position is
 * the scroll offset converted to milliseconds plus the thumb percentage of 60000 ms. The shared
 * fields progressLow, progressHigh, offsetX, viewW and duration feed seekTo, makePlayStartEnd and
 * makeTime, which keep playStart, playEnd and the shown length in step. Thumbnails are extracted
 * on a worker thread and playback is polled on another, both posting their UI changes through
 * mHandler.
 */
package com.evrovan.teemo.r1.cut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.business.home.familyalbum.PublishActivity;
import com.evrovan.teemo.r1.libffmpeg.ExecuteBinaryResponseHandler;
import com.evrovan.teemo.r1.libffmpeg.FFmpeg;
import com.evrovan.teemo.r1.libffmpeg.LoadBinaryResponseHandler;
import com.evrovan.teemo.r1.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.evrovan.teemo.r1.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.evrovan.teemo.r1.utils.MusicUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.view.PictureHScrollView;

import java.io.File;
import java.util.ArrayList;

public class VideoCutActivity extends Activity implements View.OnClickListener {
    private final String TAG = "FFmpeg";
    private VideoView mVideoView;
    private SeekBarPressure mRangeSeekbar;
    private ImageView mCtrlIv, sliderBtn;
    private PictureHScrollView mHScrollView;
    private Handler mHandler;
    /**
     * delay is the pixel gap between thumbnails, used both as the ImageView left margin and when
     * advancing the x position; topThumbnail is the vertical margin in pixels above and below each
     * thumbnail inside the scroll view.
     */
    private int delay, topThumbnail;
    private LinearLayout thumbnailLayout, rl_cut_bg;
    private RelativeLayout layerLayout;
    private int duration;
    private MediaMetadataRetriever mmr;
    private String mPath;
    private int videoWidth, videoHeight, padding;
    private FFmpeg ffmpeg;
    private File  mediaFile;
    public static final String  videoFileName = "cut_video.mp4";
    private TextView tv_ok, cutTimeTv;
    /**
     * Playback selection in milliseconds; playEnd stops the polling loop in setProgress and both
     * are divided by 1000 when the cut is started.
     */
    private double playStart, playEnd;
    /**
     * Cut start and length in seconds; cutDuration is the denominator when FFmpeg's reported time
     * is turned into a percentage.
     */
    private double cutStart,cutDuration;
    /**
     * viewW is first the visible strip width minus the slider, then, for videos over 60 s, the
     * full stretched strip width, so viewW / duration is pixels per millisecond; offsetX is the
     * current horizontal scroll in pixels.
     */
    private int viewW, offsetX;
    private String outputPath;
    /**
     * Last position passed to the player, reused to jump back after a drag or when playback
     * reaches playEnd.
     */
    private int seekto;
    private ProgressBar progressBar;
    /**
     * Thumb positions as percentages 0 to 100, starting at the full range.
     */
    private double progressLow = 0, progressHigh = 100;
    /**
     * Shorter-side limit in pixels used when the cut is scaled down.
     */
    private int minW = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_seek);
        // initData must run first because setupView reads mediaFile, and initView must run before
        // setupView so the listeners have views to attach to.
        initData();
        initView();
        setupView();
    }

    private void initData() {
        mHandler = new Handler();
        delay = 10;
        topThumbnail = 25;
        mPath = getIntent().getStringExtra("Path");
        mediaFile = new File(mPath);
        loadFFMpegBinary();
    }

    /**
     * Both a failure callback and an unsupported-device exception end in the same non-cancelable
     * dialog, whose only button finishes the activity.
     */
    private void loadFFMpegBinary() {
        ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VideoCutActivity.this.finish();
                            }
                        }).create().show();
    }

    private void initView() {
        mRangeSeekbar = (SeekBarPressure) findViewById(R.id.seekbar);
        // The seek bar starts touchable; setCutView(1) turns touch off while a cut is running.
        mRangeSeekbar.setTouch(true);
        mVideoView = (VideoView) findViewById(R.id.vv);
        mCtrlIv = (ImageView) findViewById(R.id.iv_ctrl);
        mCtrlIv.setEnabled(false);
        mHScrollView = (PictureHScrollView) findViewById(R.id.sv_thumbnail);
        sliderBtn = (ImageView) findViewById(R.id.btn_slider);
        cutTimeTv = (TextView) findViewById(R.id.tv_cut_time);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setEnabled(false);
        rl_cut_bg = (LinearLayout) findViewById(R.id.rl_cut_bg);
        rl_cut_bg.setVisibility(View.GONE);
        layerLayout = (RelativeLayout) findViewById(R.id.layout_layer);
        layerLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.cut_progress);
        thumbnailLayout = (LinearLayout) findViewById(R.id.layout_thumbnail);
    }

    /**
     * 0 restores the editing state and recomputes the shown length; any other value shows the
     * cutting overlays and locks the OK button and the seek bar.
     */
    private void setCutView(int visiablity ){
        if (visiablity == 0) {
            tv_ok.setEnabled(true);
            rl_cut_bg.setVisibility(View.GONE);
            layerLayout.setVisibility(View.GONE);
            mRangeSeekbar.setTouch(true);
            makeTime();
        }else {
            tv_ok.setEnabled(false);
            rl_cut_bg.setVisibility(View.VISIBLE);
            layerLayout.setVisibility(View.VISIBLE);
            mRangeSeekbar.setTouch(false);
        }
    }

    private void setupView() {

        mRangeSeekbar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {

            @Override
            public void onProgressBefore() {
                // Hides the seek bar's progress marker and pauses playback as soon as a thumb is
                // grabbed.
                mRangeSeekbar.setProgressVisable(false);
                pause();
            }

            @Override
            public void onProgressChanged(SeekBarPressure seekBar,
                                          double progressLow, double progressHigh) {
            }

            @Override
            public void onProgressAfter(double progressLow, double progressHigh) {
                // drag updates the selection and seeks, then the low thumb's percentage is set as
                // progress and the player is seeked again to the last stored position.
                drag(progressLow, progressHigh);
                mRangeSeekbar.setProgress(false, progressLow);
                mVideoView.seekTo(seekto);
            }

        });

        if (mediaFile.exists()) {
            mVideoView.setVideoPath(mediaFile.getAbsolutePath());
            mVideoView.requestFocus();
            mVideoView.setZOrderOnTop(false);
            // Seeking to 1 ms rather than 0 is the position used here for the very start of the
            // clip.
            mVideoView.seekTo(1);
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    MusicUtils.adbadonFocus();;
                    drawCtrlView();
                }
            });

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    tv_ok.setEnabled(true);
                    mCtrlIv.setEnabled(true);
                    // This duration is later replaced by the metadata value read in
                    // setThumbnailView.
                    duration = mVideoView.getDuration();
                    // Starting and immediately pausing leaves the player paused at the start and
                    // makes isPlaying false for drawCtrlView.
                    mVideoView.start();
                    mVideoView.pause();
                }

            });
        }
        mHScrollView.setScrollViewListener(new PictureHScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(PictureHScrollView scrollView, int x, int y, int oldx, int oldy) {
                offsetX = x;
                // position = scroll offset in time + low thumb within the 60s window
				seekTo((int) (offsetX / ((float) viewW / duration) + progressLow / 100 * 60 * 1000));
                // After a scroll the end is moved by the same offset, so the selected length stays
                // the same and only the window shifts.
                makePlayStartEnd();
                makeTime();
            }
        });
    }

    /**
     * Set when the end thumb moved, because the player was then seeked to the end frame; play()
     * returns to the start first and clears it.
     */
    private boolean useSeekTo = false;
    /**
     * Only a thumb whose value changed triggers a seek. With 60 s or less and the low thumb at 0
     * the player goes to 1 ms; otherwise seekTo() computes the start. A moved high thumb seeks to
     * the end, for example 75% of a 40000 ms clip gives 30000 ms.
     */
    private void drag(double progressLow, double progressHigh) {
        useSeekTo = false;
        if (progressLow != this.progressLow) {
            this.progressLow = progressLow;
            if (progressLow == 0 && duration <= 60000) {
                seekto = 0;
                mVideoView.seekTo(1);
            } else {
                seekTo();
            }
        }

        if (progressHigh != this.progressHigh) {
            this.progressHigh = progressHigh;

            if (duration <= 60000) {
                seekTo((int) (progressHigh / 100 * duration));
            }else {
                // Long videos: scroll offset in ms plus the thumb's share of 60000 ms, e.g.
                // offsetX 300 px at 0.01 px/ms is 30000 ms, plus 75% of 60000 gives 75000 ms.
                seekTo((int) (offsetX / ((float) viewW / duration) + progressHigh / 100 * 60 * 1000));
            }

            useSeekTo = true;
        }
        makePlayStartEnd();
        makeTime();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views have their sizes once the window has focus; padding stays 0 until then, so this
        // block runs once after the slider has a nonzero width.
        if (padding == 0 && hasFocus) {

            padding = sliderBtn.getWidth() / 2;
            // Half the slider width on each side lines the first and last thumbnails up with the
            // slider's centre at either end.
            thumbnailLayout.setPadding(padding, 0, padding, 0);

            if (Utils.isEmpty(mPath) || !new File(mPath).exists()) {
                // Shows a short toast and builds no thumbnails when the path is empty or the file
                // is gone.
                Toast.makeText(this, "该视频已不存在", Toast.LENGTH_SHORT).show();
            } else {
                setThumbnailView();
            }
        }
    }

    /**
     * start
     */
    private void play() {
        // After the end thumb moved the player sits on the end frame, so it first returns to the
        // selection start.
        if (useSeekTo) {
            seekTo();
            useSeekTo = false;
        }
        mVideoView.start();

        // Starts the polling thread that advances the seek bar and stops at playEnd.
        refreshProgress();
        drawCtrlView();
    }

    /**
     * pause
     */
    private void pause() {
        mVideoView.pause();
        drawCtrlView();
    }

    /**
     * seekTo progressLow
     */
    private void seekTo() {
        if(duration <= 60000){
            // For example, progressLow 25 on a 40000 ms clip gives 10000 ms.
            playStart = progressLow / 100 * duration;
        }else {
            // Scroll offset converted to milliseconds plus the low thumb's share of the 60 s
            // window.
            playStart = (offsetX / ((float) viewW / duration)) + (progressLow / 100 * 60 * 1000);
        }
        seekTo((int) playStart);
    }

    /**
     * seekTo
     *
     * @param seek position in milliseconds
     */
    private void seekTo(int seek) {
        seekto = seek;
        mVideoView.seekTo(seekto);
    }

    /**
     * compute the play end position from progressHigh
     */
    private void makePlayStartEnd() {
        if(duration <= 60000){
            playEnd = progressHigh / 100 * duration;
        }else {
            playEnd = offsetX / ((float) viewW / duration) + (progressHigh / 100 * 60 * 1000);
        }
    }

    /**
     * draw play or pause button
     */
    private void drawCtrlView() {
        if (mVideoView.isPlaying()) {
            mCtrlIv.setImageResource(R.drawable.selector_cut_stop);
        } else {
            mCtrlIv.setImageResource(R.drawable.selector_cut_play);
        }
    }

    /**
     * compute the play start position and show the selected length
     */
    private void makeTime() {

        if(duration <= 60000){
            // The start is truncated to whole milliseconds before the selected length playEnd -
            // playStart is formatted for display.
            playStart = (int) (progressLow / 100 * duration);
        }else {
            playStart = (int) (offsetX / ((float) viewW / duration) + (progressLow / 100 * 60 * 1000));
        }

        int time = (int) (playEnd - playStart);
        cutTimeTv.setText(TimestampUtils.getTimeStringMS(time));
    }

    /**
     * Polls on a background thread: every pass of setProgress sleeps 100 ms, so the seek bar
     * updates about ten times a second while playing, then one last update with fromUser false
     * runs after playback stops.
     */
    private void refreshProgress() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                while (mVideoView.isPlaying()) {
                    setProgress(true);
                }
                setProgress(false);
            }
        }).start();

    }

    private void setProgress(final boolean fromUser) {
        final int current = mVideoView.getCurrentPosition();
        // Percentage of the whole clip for videos up to 60 s, e.g. 15000 of 30000 ms gives 50.
        int temp = (current) * 100 / duration;
        if (duration > 60000) {
            // For long videos the percentage is relative to the visible 60 s window: current 45000
            // ms with a scroll offset worth 30000 ms gives 25.
            temp = (int) ((current - (offsetX / ((float) viewW / duration))) * 100 / 60000f);
        }

        final int progress = temp;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRangeSeekbar.setProgress(fromUser, progress);
            }
        });

        // Once playback passes the selection end, pausing and seeking back to the stored position
        // run on the main thread.
        if (current >= playEnd) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    pause();
                    mVideoView.seekTo(seekto);
                }
            });
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the first frame for the thumbnail aspect ratio, then the video size and duration from
     * metadata, sizes the strip and starts thumbnail extraction; nothing happens when no frame can
     * be read.
     */
    private void setThumbnailView() {
        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(mPath);

        Bitmap bitmaps = null;
        try {
            bitmaps = mmr.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmaps != null) {

            int[] wh = getVideoWH(bitmaps);
            int wb = wh[0];
            int hb = wh[1];

            videoWidth = Integer.valueOf(mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            duration = Integer.valueOf(mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            int thumbnailH = mHScrollView.getHeight() - 2 * topThumbnail;
            // Thumbnail width keeps the frame's aspect ratio at the strip height and includes the
            // gap: a 1280x720 frame at height 100 gives 177 + 10 = 187.
            int thumbnailW = Math.round(wb * thumbnailH / hb) + delay;

            viewW = mHScrollView.getWidth() - sliderBtn.getWidth();

            // minimum selectable span corresponds to 2.1s
            if (duration >= 60000) {
                // 21/600 of the width is 2.1 s of the 60 s window; for shorter clips the same 2.1
                // s is scaled by duration, e.g. 600 px over 30000 ms gives 42 px.
                mRangeSeekbar.setMinSpace(21 * viewW/600);
            }else {
                mRangeSeekbar.setMinSpace((int) (2.1 * viewW * 1000 / duration));
            }

            if(duration <= 60000){
                // This sets playEnd before viewW is stretched below, while offsetX is still 0.
                playEnd = progressHigh / 100 * duration;
            }else {
                playEnd = offsetX / ((float) viewW / duration) + (progressHigh / 100 * 60 * 1000);
            }

            if (duration > 60000) {
                // Stretches the strip so the visible width stays 60 s: 600 px for a 120000 ms
                // video becomes 1200 px.
                viewW = (int) (viewW / (60 * 1000f) * duration);
            }

            // Enough thumbnails to cover the strip, e.g. ceil(1200 / 187) = 7.
            int count = (int) Math.ceil(viewW / (float) thumbnailW);
            thumbnailW -= delay;//裁剪图的宽度

            long[] stamps = new long[count];
            for (int i = 1; i <= stamps.length; i++) {
                // Frames are taken at equal steps ending near the duration, e.g. 120000 / 7 =
                // 17142 ms steps for i from 1 to 7.
                stamps[i - 1] = (duration / count) * i;
            }

            compose(thumbnailW, thumbnailH, viewW, stamps);

            /* tile the background */
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.bj_film01);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
            bd.setTileModeX(Shader.TileMode.REPEAT);
            bd.setDither(true);
            // The tiled film image repeats horizontally behind the thumbnails.
            thumbnailLayout.setBackgroundDrawable(bd);
            makeTime();
        }
    }

    private void compose(final int width, final int height, final int viewW, final long[] stamps) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                getVideoThumbnail(width, height, viewW, stamps);
            }
        }).start();
    }

    /**
     * Runs off the main thread and uses mmr, which is released in the finally block, so the
     * retriever cannot be read again afterwards.
     */
    private Bitmap[] getVideoThumbnail(int width, int height, int viewW, long[] stamps) {
        Bitmap[] thumbnails = new Bitmap[stamps.length];

        int left = padding;

        try {
            for (int i = 0; i < thumbnails.length; i++) {
                // getFrameAtTime takes microseconds, so the millisecond stamps are multiplied by
                // 1000.
                Bitmap bitmap = mmr.getFrameAtTime(stamps[i] * 1000);
                thumbnails[i] = ThumbnailUtils.extractThumbnail(bitmap, width,
                        height);

                // A frame that could not be extracted is replaced by the previous thumbnail.
                if (i > 0 && thumbnails[i] == null) thumbnails[i] = thumbnails[i - 1];

                if (bitmap != null) {
                    bitmap.recycle();
                }

                // The last thumbnail is cropped so the strip ends at viewW: with 1122 px already
                // used, 177 more would reach 1299, so it is cut to 78 px for a 1200 px strip.
                if (thumbnails[i].getWidth() + left - padding > viewW) {
                    thumbnails[i] = Bitmap.createBitmap(thumbnails[i], 0, 0, viewW - left + padding, height);
                }

                addImageView(viewW, thumbnails[i]);

                left += thumbnails[i].getWidth() + delay;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return thumbnails;
    }

    private void addImageView(final int viewW, final Bitmap bitmap) {
        // ImageViews are created and added on the main thread because this is called from the
        // extraction thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = new ImageView(VideoCutActivity.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every thumbnail but the first gets the gap as its left margin, matching the
                // delay added to left in getVideoThumbnail.
                if (thumbnailLayout.getChildCount() != 0)
                    lp.leftMargin = delay;
                imageView.setLayoutParams(lp);
                imageView.setImageBitmap(bitmap);
                thumbnailLayout.addView(imageView);
            }
        });
    }


    /**
     * start and end are in seconds. Output goes to a timestamped file in the app's external
     * "video" folder, and the arguments are joined with | and split back into an array.
     */
    private void cut(String path, double start, double end) {

        outputPath = getExternalFilesDir("video").getPath() + File.separator;
        File out = new File(outputPath);
        if (!out.exists()) out.mkdirs();

        int sw = videoWidth;
        int sh = videoHeight;
        // When both sides exceed minW the shorter side becomes minW and the other keeps the ratio:
        // 1920x1080 gives 853x480.
        if (videoWidth > minW && videoHeight > minW) {
            if (videoWidth > videoHeight) {
                sh = minW;
                sw = videoWidth * sh / videoHeight;
                String.format("scale=%S:minW", sw);
            } else {
                sw = minW;
                sh = videoHeight * sw / videoWidth;
                String.format("scale=minW:%S", sh);
            }
        }
        // Odd sizes are bumped by one because libx264 with its usual chroma subsampling needs even
        // dimensions, so 853 becomes 854.
        if (sw % 2 != 0) sw++;
        if (sh % 2 != 0) sh++;
        String s = String.format("scale=%S:%S", sw, sh);


        outputPath += System.currentTimeMillis() + "_" + videoFileName;

        // -ss before -i seeks the input and -t limits the output to end - start seconds; video is
        // re-encoded with the scale filter and audio is copied.
        String cmd = "-y|-ss|" + start + "|-i|" + path + "|-t|" + (end-start) + "|-c:v|libx264|" +
                "-preset:v|ultrafast|-r|28.97|-keyint_min|25|-g|25|-sc_threshold|0|-movflags|faststart|-vf|" +s+"|-c:a|copy|-crf:v|28|" + outputPath;

        LogUtil.e(TAG, cmd);

        this.cutStart = start;
        this.cutDuration = end - start;

        String[] command = cmd.split("\\|");
        if (command.length != 0)
            execFFmpegBinary(command, end - start);
        else
            Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
    }

    private int[] getVideoWH(Bitmap bitmap) {
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    private void execFFmpegBinary(final String[] command, final double length) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    Toast.makeText(VideoCutActivity.this, "裁切失败", Toast.LENGTH_SHORT).show();
                    // Restores the editing UI so another cut can be tried.
                    setCutView(0);
                }

                @Override
                public void onSuccess(String s) {
                    progressBar.setProgress(100);
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(outputPath);
                    // Hands the single output path to PublishActivity and closes this screen.
                    PublishActivity.toActivity(VideoCutActivity.this, urls, 3);
                    finish();
                }

                @Override
                public void onProgress(String message) {
                    LogUtil.e(TAG, "onProgress " + message);
                    try {
                        // Reads the 11 characters after "time=" as HH:MM:SS.ss, e.g. 00:00:07.50
                        // with a 15 s cut gives 50%. Output without a time, or while the bar is
                        // hidden, switches to the cutting overlay, and parse errors are ignored.
                        if (progressBar.getVisibility() == View.VISIBLE && message.contains("time=")) {
                            // parse "time=HH:MM:SS.ss" from the ffmpeg output
                            int index = message.indexOf("time=");
                            String time = String.copyValueOf(message.toCharArray(), index + 5, 11);
                            String[] times = time.split(":");
                            int h = Integer.valueOf(times[0]);
                            int m = Integer.valueOf(times[1]);
                            float t = Float.valueOf(times[2]);
                            float progressM = h * 3600 + m * 60 + t;
                            int progress = (int) (progressM * 100 / cutDuration);
                            progressBar.setProgress(progress);
                        } else {
                            setCutView(1);
                        }
                    } catch (Exception e) {
                        return;

                    }

                }

                @Override
                public void onStart() {
                    LogUtil.e(TAG, "onStart");
                }

                @Override
                public void onFinish() {
                    LogUtil.e(TAG, "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A second cut is not started while one is already running; the exception is only
            // logged.
            LogUtil.e(TAG, "FFmpegCommandAlreadyRunningException==" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                // Disabled until setCutView(0) re-enables it after a failed cut; the selection is
                // passed in seconds.
                tv_ok.setEnabled(false);
                cut(mPath, playStart / 1000, playEnd / 1000);
                break;
            case R.id.iv_ctrl:
                if (mVideoView.isPlaying()) {
                    MusicUtils.adbadonFocus();;
                    pause();
                } else {
                    MusicUtils.requestFocus1();
                    play();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtils.adbadonFocus();;
        // Stops an encode still running when the screen is destroyed.
        if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }
}
