/*
 * openWave walks the chunk list, keeps channels, sample rate and sample width from "fmt ", and
 * stops with the stream at the first byte of "data", whose declared size becomes mDataRemaining.
 * read spends that budget two bytes per sample, so bytes after the data chunk are never returned.
 * openWave must run before read or the getters; closeWaveFile releases the stream.
 */
package com.evrovan.upd.x1.media;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads 16-bit PCM samples from a WAV file. openWave parses the RIFF header up to the "data"
 * chunk (skipping any other chunks); read then returns samples in file order, channels
 * interleaved.
 */
public class WaveReader {

    private final File mFile;
    private DataInputStream mInStream;

    private int mSampleRate;
    private int mChannels;
    private int mBitsPerSample;
    private int mDataRemaining;

    public WaveReader(File file) {
        mFile = file;
    }

    /**
     * Opens the file and reads its header.
     *
     * @throws IOException when the file is missing or is not a RIFF/WAVE file with a fmt and a data
     *                     chunk
     */
    public void openWave() throws IOException {
        mInStream = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile), 16384));
        String riff = readId();
        readIntLE(); // RIFF size
        String wave = readId();
        // The RIFF size is read only to advance; the data size alone bounds reading.
        if (!"RIFF".equals(riff) || !"WAVE".equals(wave)) {
            throw new IOException("not a WAV file: " + mFile);
        }
        boolean haveFormat = false;
        while (true) {
            String id = readId();
            int size = readIntLE();
            if ("fmt ".equals(id)) {
                // The format code is read only to advance to the next field; its value is not
                // kept.
                readShortLE(); // audio format, 1 = PCM
                mChannels = readShortLE();
                mSampleRate = readIntLE();
                readIntLE(); // byte rate
                readShortLE(); // block align
                mBitsPerSample = readShortLE();
                // Covers fmt chunks longer than 16 bytes; a size of 18 skips 2, and a size of 16
                // or less skips nothing.
                skip(size - 16);
                haveFormat = true;
            } else if ("data".equals(id)) {
                if (!haveFormat) {
                    throw new IOException("WAV data before fmt chunk: " + mFile);
                }
                // Returns before the padding step, leaving the stream exactly at the first sample.
                mDataRemaining = size;
                return;
            } else {
                skip(size);
            }
            // chunks are padded to an even length
            if ((size & 1) != 0) {
                skip(1);
            }
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Bits per sample, e.g. 16.
     */
    public int getPcmFormat() {
        return mBitsPerSample;
    }

    public int getChannels() {
        return mChannels;
    }

    /**
     * Reads up to numSamples 16-bit samples into dst; returns how many were read, fewer than
     * numSamples only at the end of the data (0 once it is used up).
     */
    public int read(short[] dst, int numSamples) throws IOException {
        int count = 0;
        // A trailing odd byte is never read; with mDataRemaining at 5, two samples are returned
        // and one byte is left.
        while (count < numSamples && mDataRemaining >= 2) {
            try {
                dst[count] = (short) readShortLE();
            } catch (EOFException e) {
                mDataRemaining = 0;
                break;
            }
            mDataRemaining -= 2;
            count++;
        }
        return count;
    }

    public void closeWaveFile() throws IOException {
        if (mInStream != null) {
            mInStream.close();
            mInStream = null;
        }
    }

    private String readId() throws IOException {
        byte[] id = new byte[4];
        mInStream.readFully(id);
        return new String(id, "US-ASCII");
    }

    private int readIntLE() throws IOException {
        int b0 = mInStream.readUnsignedByte();
        int b1 = mInStream.readUnsignedByte();
        int b2 = mInStream.readUnsignedByte();
        int b3 = mInStream.readUnsignedByte();
        // Little-endian; a top byte of 0x80 or more makes the result negative.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private int readShortLE() throws IOException {
        int b0 = mInStream.readUnsignedByte();
        // The high byte is read signed, so the value is sign-extended: bytes 0xFE 0xFF give -2,
        // while 0x34 0x12 give 0x1234.
        int b1 = mInStream.readByte();
        return b0 | (b1 << 8);
    }

    private void skip(int count) throws IOException {
        int remaining = count;
        while (remaining > 0) {
            // skipBytes may skip fewer bytes than asked and returns 0 at end of stream, hence the
            // loop and the EOF check.
            int skipped = mInStream.skipBytes(remaining);
            if (skipped <= 0) {
                throw new EOFException("WAV file ends inside a chunk: " + mFile);
            }
            remaining -= skipped;
        }
    }
}
