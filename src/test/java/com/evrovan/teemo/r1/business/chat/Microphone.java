/*
 * Feeds Robolectric's AudioRecord a generated tone at the pace a real microphone would, and makes
 * external storage look mounted with free space so the chat's recorder can run. install() must be
 * called before recording starts. holdRecordButton sends a touch down, waits in real time while
 * idling the main looper, then sends a touch up.
 */
package com.evrovan.teemo.r1.business.chat;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.teemo.r1.R;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's microphone and storage for the press-to-talk tests: a 440 Hz tone as 8 kHz 16-bit
 * PCM, delivered in real time, and free space on external storage. Presses the record button the
 * way a finger does.
 */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {

    /**
     * Running sample index kept across reads, so the sine wave continues from one buffer to the
     * next without a jump.
     */
    private long sample;

    public static void install() {
        ShadowAudioRecord.setSource(new Microphone());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        for (int i = 0; i + 1 < size; i += 2, sample++) {
            // Amplitude 8000 of the 16-bit range; sample 5 gives 8000 · sin(2π · 440 · 5 / 8000) =
            // 8000 · sin(1.728), about 7901.
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
            // Little-endian PCM: low byte first, then the high byte.
            data[offset + i] = (byte) v;
            data[offset + i + 1] = (byte) (v >> 8);
        }
        // The sleep works out to 16000 bytes per second, 8000 samples of two bytes each, so a
        // 3200-byte read sleeps 200 ms.
        SystemClock.sleep(size * 1000L / 16000);
        // An odd size leaves its last byte unwritten and unreported, so a size of 5 returns 4.
        return size - size % 2;
    }

    /** Holds the record button for `millis` (real time, idling the main looper), then lets go. */
    public static void holdRecordButton(ChatActivity chat, long millis) throws Exception {
        View button = chat.findViewById(R.id.btn_rcd);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The button's centre in window coordinates, where the activity's dispatchTouchEvent
        // expects them.
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
