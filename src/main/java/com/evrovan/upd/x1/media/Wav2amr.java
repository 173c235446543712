/*
 * Encodes a WAV file to AMR and returns FileInfor records for the input and the output. WaveReader
 * supplies PCM frames of 160 samples, and the native encoder turns each frame into AMR bytes.
 * These bytes are written after the six-byte AMR magic header through a 16 KB buffered stream.
 */
package com.evrovan.upd.x1.media;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Wav2amr {

    private static int mNativeAmrEncoder = 0;
    /**
     * The mode is fixed at MR475, and dtx 0 goes to initEncamr.
     */
    AmrEncInterface.Mode req_mode = AmrEncInterface.Mode.MR475;
    int dtx = 0;
    int PCM_FRAME_SIZE = 160;
    byte[] header = {'#', '!', 'A', 'M', 'R', '\n'};

    public FileInfor[] convertwav(File wav, File amr) throws FileNotFoundException, IOException {
        FileInfor[] finfor = {new FileInfor(), new FileInfor()};
        int fileSize = (int) wav.length();
        finfor[0].fileType = "wav";
        finfor[0].fileSize = fileSize;

        final int OUTPUT_STREAM_BUFFER = 16384;
        FileOutputStream fileStream = new FileOutputStream(amr);
        BufferedOutputStream mOutStream = new BufferedOutputStream(fileStream, OUTPUT_STREAM_BUFFER);
        WaveReader wavr = new WaveReader(wav);
        wavr.openWave();

        finfor[0].sampleRate = wavr.getSampleRate();
        finfor[0].bitsPerSample = wavr.getPcmFormat();
        finfor[0].channels = wavr.getChannels();
        finfor[1].fileType = "amr";
        finfor[1].sampleRate = 8000;
        finfor[1].bitsPerSample = 16;
        finfor[1].channels = 1;

        mNativeAmrEncoder = AmrEncInterface.initEncamr(dtx);
        //写入amr文件头
        if (header.length == 6) {
            mOutStream.write(header, 0, 6);

            int bytecount = 0;
            while (true) {
                short[] speech = new short[160];
                byte[] outbuf = new byte[500];

                int nchannels = wavr.getChannels();

                // This asks for PCM_FRAME_SIZE times the channel count. The loop goes on only
                // while read reports exactly 160 samples, so a shorter final frame is not encoded.
                int inputSize = PCM_FRAME_SIZE * nchannels;
                inputSize = wavr.read(speech, inputSize);
                if (inputSize != speech.length) {
                    break;
                }
                //编码amr格式的buffer,编码过程比较耗时
                int write = AmrEncInterface.Encodeamr(mNativeAmrEncoder, req_mode, speech, outbuf, 0);
                //写一块amr文件
                mOutStream.write(outbuf, 0, write);

                bytecount = bytecount + write;
            }
            // The output size is the encoded bytes plus the six header bytes.
            finfor[1].fileSize = bytecount + 6;
            wavr.closeWaveFile();
            //关闭amr文件
            mOutStream.close();
            AmrEncInterface.exitEncamr(mNativeAmrEncoder);
            return finfor;
        }
        mOutStream.close();
        return finfor;
    }

}
