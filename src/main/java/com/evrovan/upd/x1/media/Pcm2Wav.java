/*
 * Copies the PCM bytes unchanged behind a header that WaveWriter builds from a fixed 8000 Hz,
 * mono, 16-bit format. The nested finally blocks close the writer before the input. Because
 * closeWaveFile runs even when a read throws, the header sizes always match the bytes actually
 * copied.
 */
package com.evrovan.upd.x1.media;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps raw recorder output (8 kHz, mono, 16-bit little-endian PCM, no header) into a WAV file.
 */
public class Pcm2Wav {

    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    /**
     * Writes the PCM file at src as a WAV file at target, replacing it.
     */
    public void convertAudioFiles(String src, String target) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(src));
        try {
            WaveWriter writer = new WaveWriter(new File(target), SAMPLE_RATE, CHANNELS, BITS_PER_SAMPLE);
            writer.createWaveFile();
            try {
                // A 16000-byte input, one second at this format, takes four reads: three of 4096
                // bytes and one of 3712.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    writer.write(buffer, 0, read);
                }
            } finally {
                writer.closeWaveFile();
            }
        } finally {
            in.close();
        }
    }
}
