/*
 * Records 8 kHz mono 16-bit PCM from the microphone on its own thread and writes the raw bytes to
 * the given file. For each buffer it reports a level in decibels to the listener. The loop runs
 * until recordStop clears the flag, and the finally block then stops and releases the recorder and
 * closes the file. RecordSource waits for this thread to end before the file is converted.
 */
package com.evrovan.teemo.r1.business.chat.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音线程
 */
public class RecordThread extends Thread {

    private int BASE = 500;
    private int RATIO = 5;

    private static final int frequency = 8000;
    private static final int channel = AudioFormat.CHANNEL_IN_MONO;
    private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The smallest buffer size the platform allows for this format. The recorder and the read
     * buffer both use this size.
     */
    private static final int bufferSize = AudioRecord.getMinBufferSize(frequency, channel, audioEncoding);
    private AudioRecord mAudioRecord;
    /**
     * Volatile because recordStop writes it from the caller's thread while the loop reads it here.
     */
    private volatile boolean isRecording;

    private RecordSource.RecordListener listener;
    private File file;


    public RecordThread(File file, RecordSource.RecordListener listener) {
        this.file = file;
        this.listener = listener;
        // Set before the thread starts, so a stop that comes before the first read still ends it.
        isRecording = true;
    }

    @Override
    public void run() {
        // The recorder is created in run, so it is built on the recording thread.
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channel, audioEncoding, bufferSize);
        recordStart();
    }

    private void recordStart() {
        DataOutputStream dos = null;
        byte[] buffer = new byte[bufferSize];
        int bufferReadResult;
        try {
            mAudioRecord.startRecording();
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            while (isRecording) {
                // The read returns the number of bytes it filled, and only that many bytes are
                // written to the file.
                bufferReadResult = mAudioRecord.read(buffer, 0, bufferSize);
                for (int i = 0; i < bufferReadResult; i++) {
                    dos.writeByte(buffer[i]);
                }

                // Sums the squares of every byte across the whole buffer. For example, a byte of
                // 10 adds 100.
                long v = 0;
                for (int i = 0; i < buffer.length; i++) {
                    v += buffer[i] * buffer[i];
                }

                //这里不做PCM数据归一化处理
                double amplitude = (double) v / bufferReadResult;

                // Turns the mean square into decibels. A mean of 100 gives 10 × log10(100) = 20.
                double volumeRatio = 10 * Math.log10(amplitude);

                listener.amplitude(volumeRatio);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after a normal stop and after an IO error alike, so the recorder is always
            // released.
            mAudioRecord.stop();
            mAudioRecord.release();
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void recordStop() {
        // The loop notices the cleared flag only after its current read returns.
        this.isRecording = false;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Returns the fixed 8000 Hz sample rate.
     */
    public int getSample() {
        return frequency;
    }
}
