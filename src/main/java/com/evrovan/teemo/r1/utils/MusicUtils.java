/*
 * Plays one audio Uri at a time through a MediaPlayer owned by each instance, and drops audio
 * focus whenever playback starts, completes, fails or stops. startPlay resets the player, sets
 * source, looping and stream type, then prepares asynchronously, and the prepared listener starts
 * playback. destroy() nulls the player field, so it must be the last call on an instance. Separate
 * static helpers request and abandon transient focus through one shared listener that only logs
 * changes.
 */
package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.base.MyApplication;

import java.io.IOException;

public class MusicUtils {

    private final static String TAG = MusicUtils.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private Context mContext;
    /**
     * Shared by requestFocus1 and adbadonFocus so the abandon call passes the same listener that
     * was registered.
     */
    public static MyOnAudioFocusChangeListener myOnAudioFocusChangeListener = new MyOnAudioFocusChangeListener();
    /**
     * Field initializers run before this body, so the three player listeners already exist when
     * initMediaPlayer wires them.
     */
    public MusicUtils(Context context) {
        this.mContext = context;
        am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initMediaPlayer();

    }

    private AudioManager am;

    private Uri currentUri;
    /**
     * 初始化mediaplayer，并且设置音频流类型，设置监听器
     */
    public void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(onCompleteListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts the field rather than mp; both are the same player, since this listener is
            // registered only on it.
            mediaPlayer.start();
        }
    };

    /* 录音播放完毕需要清除音频焦点 */
    private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            releaseFocus();
            LogUtils.d(TAG+"_Video_Call", "music play complete!");

        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mediaPlayer.reset();
            releaseFocus();
            // Returning false makes MediaPlayer also call the completion listener, which abandons
            // focus a second time.
            return false;
        }
    };

    /**
     * 开始播放
     *
     * @param uri 资源的uri
     */
    public void startPlay(Uri uri, boolean loop) {
        startPlay(uri, loop, AudioManager.STREAM_MUSIC);
    }

    /**
     * 开始播放
     *
     * @param uri 资源的uri
     */
    public void startPlay(Uri uri, boolean loop, int StreamType) {
        releaseFocus();
        try {
            currentUri = uri;
            // reset() returns the player to the idle state that setDataSource requires, discarding
            // any earlier source or sound that is playing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mContext, currentUri);
            mediaPlayer.setLooping(loop);
            mediaPlayer.setAudioStreamType(StreamType);

        } catch (IOException e) {
            // After an IOException there is no data source, so prepareAsync is skipped.
            e.printStackTrace();
            return;
        }
        //MediaPlayer.prepareAsync()可以在后台处理资源获取。此方法并不会阻塞当前线程。
        //当资源准备好之后，OnPreparedListener()的onPrepared()方法会被调用。
        mediaPlayer.prepareAsync();
    }


    /**
     * 停止播放音频的同时，应该放弃已获得的音频焦点
     */
    public void stop() {
        // stop() runs only while playing, and reset afterwards puts the player back to idle so the
        // next startPlay can set a source.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        releaseFocus();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Stops and resets playback on permanent or transient focus loss; regaining focus does not
     * resume, and other values such as ducking are ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop();
                    break;
            }
        }
    };

    private void requestFocus() {
        //请求获得音频焦点
        int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Only a granted request is logged, and a refusal changes nothing.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogUtils.d(TAG+"_Video_Call", String.valueOf(result));
        }
    }

    private void releaseFocus() {
        am.abandonAudioFocus(afChangeListener);
    }

    /**
     * 释放mediaplayer
     */
    public void destroy() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        releaseFocus();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public  void playRemindRing(){
        // Builds an android.resource Uri for raw/video_call_ring in this app's package and plays
        // it looping on the music stream, but only when nothing is playing.
        Uri uri = Uri.parse("android.resource://"+ MyApplication.getInstance().getPackageName()+ "/raw/video_call_ring");
        if (!isPlaying()) {
            startPlay(uri, true, AudioManager.STREAM_MUSIC);
            LogUtils.d(TAG+"_Video_Call"," playRemindRing:"+uri.toString());
        }

    }

    public  void stopRemindRing(){
        // Stops only if playing, and stop() also resets the player and drops focus.
        if (isPlaying()) {
            stop();
            LogUtils.d(TAG+"_Video_Call"," stopRemindRing");
        }
    }

    public static void adbadonFocus(){
        AudioManager mAm = (AudioManager) MyApplication.getInstance().getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        mAm.abandonAudioFocus(myOnAudioFocusChangeListener);
    }

    public static boolean requestFocus1(){
        boolean flag= false;
        AudioManager mAm = (AudioManager) MyApplication.getInstance().getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);

        int result = mAm.requestAudioFocus(myOnAudioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request transient focus.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // True only for AUDIOFOCUS_REQUEST_GRANTED; a delayed or failed request gives false.
        flag = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;


        return flag;
    }
    public static class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener{

        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtil.e(TAG, "[OnAudioFocusChangeListener] focusChange=" + focusChange);

        }
    }


}
