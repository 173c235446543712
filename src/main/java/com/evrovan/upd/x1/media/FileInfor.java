/*
 * Plain holder of an audio file's type, byte size and PCM format; fields are set directly, with no
 * checks.
 */
package com.evrovan.upd.x1.media;

/**
 * Facts about an audio file that a conversion read or wrote.
 */
public class FileInfor {
    /**
     * "wav", "amr" or "pcm".
     */
    public String fileType;
    /**
     * Size in bytes.
     */
    public int fileSize;
    public int sampleRate;
    public int bitsPerSample;
    public int channels;
}
