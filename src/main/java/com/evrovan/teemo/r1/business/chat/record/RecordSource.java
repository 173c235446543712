package com.evrovan.teemo.r1.business.chat.record;

import java.io.File;

/**
 * 录音管理器
 */

public class RecordSource {
    /**
     * Holds the current recording; null means idle.
     */
    private RecordThread recordThread;

    /**
     * A second start while recording is ignored, and its file and listener are dropped.
     */
    public void start(File file, RecordListener listener) {
        if (recordThread == null) {
            recordThread = new RecordThread(file, listener);
            recordThread.start();
        }
    }

    public void stop() {
        if (recordThread != null) {
            recordThread.recordStop();
            // The thread finishes its current read and closes the file; the caller converts the
            // file right after stop, so it waits for that (at most one buffer's read).
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    public interface RecordListener {
        void amplitude(double amplitude);
    }
}
