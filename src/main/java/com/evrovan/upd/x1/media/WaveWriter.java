/*
 * Sample bytes are streamed through a buffered output behind a placeholder header and counted in
 * mBytesWritten. The file is then reopened with RandomAccessFile to overwrite its first 44 bytes
 * with the real sizes. Calls must go createWaveFile, then any number of writes, then
 * closeWaveFile; until that last call the header holds zero sizes.
 */
package com.evrovan.upd.x1.media;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a PCM WAV file: createWaveFile writes a 44-byte RIFF header, write appends sample bytes
 * (little-endian), and closeWaveFile fills in the RIFF and data sizes.
 */
public class WaveWriter {

    /**
     * 12 bytes of RIFF descriptor, 24 of fmt chunk and 8 of data chunk header.
     */
    private static final int HEADER_SIZE = 44;

    private final File mFile;
    private final int mSampleRate;
    private final int mChannels;
    private final int mBitsPerSample;

    private OutputStream mOutStream;

    /**
     * Sample bytes written so far, without the header.
     */
    int mBytesWritten;

    public WaveWriter(File file, int sampleRate, int channels, int bitsPerSample) {
        mFile = file;
        mSampleRate = sampleRate;
        mChannels = channels;
        mBitsPerSample = bitsPerSample;
    }

    /**
     * Creates (or replaces) the file and writes the header with zero sizes. True once the file is
     * open for writing.
     */
    public boolean createWaveFile() throws IOException {
        if (mFile.exists()) {
            mFile.delete();
        }
        mOutStream = new BufferedOutputStream(new FileOutputStream(mFile), 16384);
        // Sizes are zero for now; closeWaveFile rewrites this header once the data length is
        // known.
        mOutStream.write(header(0));
        mBytesWritten = 0;
        return true;
    }

    public void write(byte[] src, int offset, int length) throws IOException {
        mOutStream.write(src, offset, length);
        // Counts bytes, not samples; a 16-bit mono stream adds 2 per sample.
        mBytesWritten += length;
    }

    /**
     * Closes the file and writes the final RIFF and data sizes into its header.
     */
    public void closeWaveFile() throws IOException {
        if (mOutStream != null) {
            mOutStream.close();
            mOutStream = null;
        }
        // The header is rewritten only after the output is closed, so all buffered sample bytes
        // are already on disk before the sizes are stamped in.
        RandomAccessFile raf = new RandomAccessFile(mFile, "rw");
        try {
            raf.seek(0);
            raf.write(header(mBytesWritten));
        } finally {
            raf.close();
        }
    }

    private byte[] header(int dataSize) {
        // For 8000 Hz, mono, 16-bit: byteRate is 8000*1*16/8 = 16000 and blockAlign is 2.
        int byteRate = mSampleRate * mChannels * mBitsPerSample / 8;
        int blockAlign = mChannels * mBitsPerSample / 8;
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        // 36 is the header size minus the 8 bytes of "RIFF" and this size field; one second at
        // 16000 bytes gives 16036.
        putInt(h, 4, 36 + dataSize);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        // A fmt chunk size of 16 is the plain PCM layout, with no extension bytes.
        putInt(h, 16, 16);
        putShort(h, 20, 1); // PCM
        putShort(h, 22, mChannels);
        putInt(h, 24, mSampleRate);
        putInt(h, 28, byteRate);
        putShort(h, 32, blockAlign);
        putShort(h, 34, mBitsPerSample);
        putAscii(h, 36, "data");
        putInt(h, 40, dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int offset, int value) {
        // Lowest byte first, as the WAV format requires.
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }

    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }
}
