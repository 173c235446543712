/*
 * Plays one audio URL at a time through a single MediaPlayer and reports start and stop to an
 * optional PlayListener. Clients bind to get the MusicBinder and call setDataSource. That call
 * requests audio focus, sets the source and prepares asynchronously, and preparedListener then
 * starts playback. Completion, error, stop() and focus loss each reset the player, clear the pause
 * flag, call listenerStop and abandon focus. The binder's reset() does the same except that it
 * keeps focus. The isPause flag is shared by the binder and the callbacks, so start() only resumes
 * a player that pause() stopped.
 */
package com.evrovan.teemo.r1.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.IOException;

public class SimpleMusicService extends Service {
    /**
     * The single binder handed to every client; its url field is what PlayListener.start receives.
     */
    private MusicBinder musicBinder = new MusicBinder();
    private MediaPlayer mediaPlayer;
    /**
     * Set only when pause() pauses a playing player. Cleared by start(), stop(), reset(),
     * completion and error.
     */
    private boolean isPause;
    private PlayListener playListener;
    private AudioManager am;

    @Override
    public void onCreate() {
        super.onCreate();
        am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        initMediaPlayer();
    }

    /**
     * Asks for lasting focus on the music stream. The result is only logged, and setDataSource
     * carries on whether or not focus was granted.
     */
    private void requestFocus() {
        int audioFocus = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogUtils.d("Music: ", String.valueOf(audioFocus));
        }
    }

    private void releaseFocus() {
        am.abandonAudioFocus(afChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop() resets the player, notifies the listener and drops focus before release(); the
        // player is not used after this.
        musicBinder.stop();
        mediaPlayer.release();
    }

    /**
     * Called once from onCreate. Later playback reuses this instance by resetting it rather than
     * creating a new one.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(onCompleteListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBinder;
    }

    public class MusicBinder extends Binder {
        private String url = "";

        public String getUrl() {
            return url;
        }

        /**
         * Prepares asynchronously; playback begins in preparedListener. If setDataSource throws,
         * prepareAsync is skipped and the failure is reported through onErrorListener.
         */
        public void setDataSource(String url) {
            SimpleMusicService.this.requestFocus();
            try {
                // url is stored before setDataSource so listenerStart can report it. On
                // IOException it stays set until stop() clears it. The player must be idle (fresh,
                // or after stop, reset, completion or error), because MediaPlayer rejects
                // setDataSource in other states.
                this.url = url;
                mediaPlayer.setDataSource(url);
            } catch (IOException e) {
                e.printStackTrace();
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            mediaPlayer.prepareAsync();
        }

        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }

        public boolean isPaused() {
            return isPause;
        }

        public void stop() {
            // url is cleared first, so a listener reading it afterwards gets "". The player is
            // stopped only while playing, since reset() returns it to idle from any state.
            url = "";
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            isPause = false;
            mediaPlayer.reset();
            SimpleMusicService.this.listenerStop();
            SimpleMusicService.this.releaseFocus();
        }

        public int position() {
            return mediaPlayer.getCurrentPosition();
        }

        public int duration() {
            return mediaPlayer.getDuration();
        }

        /**
         * Only resumes after pause(). A fresh or stopped player does nothing here; it starts from
         * preparedListener instead.
         */
        public void start() {
            if (isPause) {
                isPause = false;
                mediaPlayer.start();
                SimpleMusicService.this.listenerStart();
            }
        }

        /**
         * Does nothing unless the player is playing, so isPause cannot become true while the
         * player is still preparing.
         */
        public void pause() {
            if (mediaPlayer.isPlaying()) {
                isPause = true;
                mediaPlayer.pause();
                SimpleMusicService.this.listenerStop();
            }
        }

        /**
         * Unlike stop(), keeps url and keeps audio focus.
         */
        public void reset() {
            mediaPlayer.reset();
            isPause = false;
            SimpleMusicService.this.listenerStop();
        }

        public void setListener(PlayListener listener) {
            playListener = listener;
        }

    }

    /**
     * Runs when prepareAsync finishes. It starts playback at once and reports the stored url.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
            SimpleMusicService.this.listenerStart();
        }
    };

    /**
     * Returns the player to idle so a new setDataSource can follow. url is not cleared here.
     */
    private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mediaPlayer.reset();
            isPause = false;
            SimpleMusicService.this.releaseFocus();
            SimpleMusicService.this.listenerStop();
        }
    };

    /**
     * Returning false makes MediaPlayer also call the completion listener, so the reset-and-notify
     * sequence can run a second time for one error.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mediaPlayer.reset();
            isPause = false;
            SimpleMusicService.this.listenerStop();
            SimpleMusicService.this.releaseFocus();
            return false;
        }
    };

    private void listenerStop() {
        if (playListener != null) {
            playListener.stop();
        }
    }

    private void listenerStart() {
        if (playListener != null) {
            playListener.start(musicBinder.getUrl());
        }
    }

    /**
     * Transient loss and permanent loss both call stop(), which clears url and releases focus, so
     * regaining focus has nothing to resume. AUDIOFOCUS_GAIN takes no action.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                musicBinder.stop();

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // 重新获得焦点
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                musicBinder.stop();
            }
        }
    };

    /**
     * start receives the binder's current url. stop has no argument, so a listener cannot tell
     * pause from completion, error or stop.
     */
    public interface PlayListener {
        void start(String url);

        void stop();
    }
}
