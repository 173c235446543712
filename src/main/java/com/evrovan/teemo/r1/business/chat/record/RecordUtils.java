/*
 * Converts a recorded PCM file to WAV and then to AMR, placing both new files in the voice
 * directory. Each step is a private helper, and null from either one ends the chain. The PCM and
 * WAV files are deleted only after both steps succeed.
 */
package com.evrovan.teemo.r1.business.chat.record;

import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.upd.x1.media.FileInfor;
import com.evrovan.upd.x1.media.Pcm2Wav;
import com.evrovan.upd.x1.media.Wav2amr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RecordUtils {

    private static final String TAG = "RecordUtils";

    /**
     * Returns the AMR file, or null if a step fails. After a failure the source files are not
     * deleted.
     */
    public static File amrFormat(File pcm) {
        File wav = pcm2wav(pcm);
        if (wav == null) {
            return null;
        }
        File amr = wav2amr(wav);
        if (amr == null) {
            return null;
        }
        if (pcm.exists()) {
            pcm.delete();
        }
        if (wav.exists()) {
            wav.delete();
        }
        LogUtils.e("delete", "转码成功delete pcm & wav");
        return amr;
    }


    private static File pcm2wav(File pcmFile) {
        Pcm2Wav tool = new Pcm2Wav();
        File wavFile;
        try {
            // The base name is the text before the first dot, so "a.b.pcm" gives "a.wav".
            wavFile = new File(Files.getVoicePath(), pcmFile.getName().split("\\.")[0] + ".wav");
            // Conversion runs only for an existing, non-empty PCM file. Otherwise it logs the
            // problem and still returns the WAV File object.
            if (pcmFile.exists() && pcmFile.length() > 0) {
                tool.convertAudioFiles(pcmFile.getPath(), wavFile.getPath());
            } else {
                LogUtils.e(TAG, "pcm2wav # " + pcmFile.getPath());
                LogUtils.e(TAG, "pcm2wav error," + pcmFile.exists() + " # " + pcmFile.length());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "pcm failed to convert into wav File:" + e.getMessage());
            // Any exception during naming or conversion makes this helper return null.
            wavFile = null;
        }
        return wavFile;
    }

    private static File wav2amr(File wavFile) {
        Wav2amr converter = new Wav2amr();
        // Uses the same base name as the WAV, with Constants.recorder_extension added.
        File amrFile = new File(Files.getVoicePath(), wavFile.getName().split("\\.")[0] + Constants.recorder_extension);
        try {
            // An existing file is replaced with a new empty one before the converter writes into
            // it.
            if (amrFile.exists()) {
                amrFile.delete();
            }
            amrFile.createNewFile();
            FileInfor[] displayInfor = converter.convertwav(wavFile, amrFile);
            // Element 1 of the returned info array is logged together with the output path.
            LogUtils.e(TAG, "输出：" + amrFile.getPath() +
                    "\n文件格式：" + displayInfor[1].fileType +
                    "\n文件大小：" + displayInfor[1].fileSize +
                    "\n采样频率：" + displayInfor[1].sampleRate +
                    "\n编码比特：" + displayInfor[1].bitsPerSample +
                    "\n声道数：" + displayInfor[1].channels);
            return amrFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when an IO error was caught.
        return null;
    }

}
