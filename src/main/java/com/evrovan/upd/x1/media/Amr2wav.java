/*
 * Converts an AMR file into a WAV file and returns two FileInfor records, the first for the input
 * and the second for the output, both described as 8000 Hz, 16-bit mono. It opens the input and
 * reads its first six bytes, then starts the native decoder and writes a WAV header through
 * WaveWriter. Each frame is then read, decoded to 160 samples and appended as PCM until input runs
 * out or a frame is invalid.
 */
package com.evrovan.upd.x1.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Amr2wav {

    private static int mNativeAmrDecoder = 0;
    /**
     * Indexed by bits 3 to 6 of each frame's header byte, giving how many payload bytes follow
     * that byte; the zero entries end decoding.
     */
    int sizes[] = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

    public FileInfor[] convertamr(File amr, File wav) {
        byte test[] = new byte[6];
        //读取输入文件
        int fileSize = (int) amr.length();
        FileInfor[] finfor = {new FileInfor(), new FileInfor()};
        finfor[0].fileType = "amr";
        finfor[0].fileSize = fileSize;
        finfor[0].sampleRate = 8000;
        finfor[0].bitsPerSample = 16;
        finfor[0].channels = 1;

        FileInputStream in;
        int read;
        try {
            in = new FileInputStream(amr);

            read = in.read(test, 0, 6);
        } catch (Exception e) {
            e.printStackTrace();
            // If opening or reading fails, only the first record has been filled in.
            return finfor;
        }
        if (read == 6) {
            if ((test[0] != '#') || (test[1] != '!') || (test[2] != 'A') || (test[3] != 'M') || (test[4] != 'R') || (test[5] == '\n')) {

            } else {

            }
        }

        // The handle lives in a static field until exitDecamr releases it after the loop.
        mNativeAmrDecoder = AmrDecInterface.initDecamr();

        try {
            finfor[1].fileType = "wav";
            finfor[1].sampleRate = 8000;
            finfor[1].bitsPerSample = 16;
            finfor[1].channels = 1;
            WaveWriter wavee = new WaveWriter(wav, finfor[1].sampleRate, finfor[1].channels, finfor[1].bitsPerSample);
            //写入wav头文件
            boolean isCreate = wavee.createWaveFile();
            if (isCreate == true) {
                while (true) {
                    byte[] buffer = new byte[500];
                    if (in == null) {
                        break;
                    }
                    int read1 = in.read(buffer, 0, 1);
                    if (read1 != 1)
                        break;
                    // For example, header byte 0x3C gives (0x3C >> 3) & 0xf = 7, so 31 payload
                    // bytes are read.
                    int size = sizes[((int) buffer[0] >> 3) & 0xf];
                    if (size <= 0)
                        break;
                    // The payload goes in at offset 1, so the decoder gets the header byte and its
                    // payload in one buffer.
                    read1 = (int) in.read(buffer, 1, 1 * size);
                    if (read1 != size)
                        break;
                    short buffer1[] = new short[160];
                    //解码amr格式的buffer,解码过程比较耗时
                    AmrDecInterface.Decodeamr(mNativeAmrDecoder, buffer, buffer1, 0);

                    int i = 0;
                    byte bytespersample[] = new byte[2 * 160];
                    // Each sample is stored low byte first, so 0x1234 becomes 0x34, 0x12, and 160
                    // samples fill 320 bytes.
                    for (int j = 0; j < buffer1.length; j++) {
                        bytespersample[i++] = (byte) (buffer1[j] >> 0 & 0xFF);
                        bytespersample[i++] = (byte) (buffer1[j] >> 8 & 0xFF);
                    }
                    //写一块wav文件
                    wavee.write(bytespersample, 0, bytespersample.length);
                }
                int wavLength1 = wavee.mBytesWritten;
                // The reported size adds the 44-byte WAV header to the sample bytes.
                finfor[1].fileSize = wavLength1 + 44;
                //关闭wav文件
                wavee.closeWaveFile();
                in.close();
                AmrDecInterface.exitDecamr(mNativeAmrDecoder);
                return finfor;

            } else {
                in.close();
            }

        } catch (IOException e) {

        }
        return finfor;
    }

}
