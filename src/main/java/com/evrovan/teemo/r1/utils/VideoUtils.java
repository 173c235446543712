/*
 * Splits a chat video file into 1 MiB pieces under the external cache and wraps each piece in an
 * UploadVideoBean for upload. The ChatMsgBean's content is read as a file path, the file is read
 * block by block through a RandomAccessFile into a ByteArrayOutputStream, and each block is
 * written to its own numbered ".mp4" file. Every bean records the piece file, its index, the total
 * piece count, its real byte size, the source suffix and the original message. Pieces are built
 * and added in index order, so list position equals blockIndex.
 */
package com.evrovan.teemo.r1.utils;

import android.text.TextUtils;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.UploadVideoBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class VideoUtils {

    /**
     * Returns an empty list when the message content is empty. If an IOException is raised part
     * way through, it is printed and the list holds only the pieces finished before it.
     */
    public static ArrayList<UploadVideoBean> cutVideoFile(ChatMsgBean video) {
        String path = video.getContent();
        ArrayList<UploadVideoBean> mVideoFiles = new ArrayList<UploadVideoBean>();
        if (!TextUtils.isEmpty(path)) {
            FileInputStream fis = null;
            RandomAccessFile raf = null;
            ByteArrayOutputStream baos = null;
            try {
                // Takes the text between the last "/" and the last ".", so "/sdcard/a/clip.mp4"
                // gives "clip", which becomes the prefix of every piece file.
                String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                LogUtils.e("ChatUtils", "cutVideoFile name ====" + name);
                // Pieces go into a "videocut" folder in the app's external cache; mkdir creates
                // only that last level, so the cache directory itself must already exist.
                File cacheDir = new File(MyApplication.getInstance().getExternalCacheDir(), "videocut");
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }
                File file = new File(path);
                fis = new FileInputStream(file);
                raf = new RandomAccessFile(file, "r");
                // The FileInputStream is used only for this size; all reads go through raf, so
                // closing fis inside the loop does not stop later blocks from being read.
                int length = fis.available();
                long blockSize = 1024 * 1024;
                // Rounds up. Example: 2,621,440 bytes / 1,048,576 gives 2 with remainder 524,288,
                // so blockNumber is 3.
                int blockNumber = (int) (length / blockSize);
                if (length % blockSize != 0)
                    blockNumber++;
                for (int i = 0; i < blockNumber; i++) {
                    baos = new ByteArrayOutputStream();
                    int temp = 0;
                    byte[] tempbyte = new byte[1024];
                    long templength = 0;
                    // The first block is read from offset 0 without a seek, since raf starts
                    // there.
                    if (i == 0) {
                        if (length >= blockSize) {
                            // Reads 1024-byte chunks while a whole chunk still fits in the block;
                            // after 1024 reads templength is exactly 1,048,576, so the following
                            // check does not add more.
                            while (templength <= (blockSize - tempbyte.length)) {
                                temp = raf.read(tempbyte, 0, tempbyte.length);
                                templength += tempbyte.length;
                                baos.write(tempbyte, 0, temp);
                            }
                            if (templength < blockSize) {
                                temp = raf.read(tempbyte, 0, tempbyte.length);
                                baos.write(tempbyte, 0, temp);
                            }
                        } else {
                            // File smaller than one block, e.g. 2500 bytes: chunks are read while
                            // templength <= 1476, giving reads at 0 and 1024 (templength 2048),
                            // then the check below reads the last 452 bytes.
                            while (templength <= (length - tempbyte.length)) {
                                temp = raf.read(tempbyte, 0, tempbyte.length);
                                templength += tempbyte.length;
                                baos.write(tempbyte, 0, temp);
                            }
                            if (templength < length) {
                                temp = raf.read(tempbyte, 0, tempbyte.length);
                                baos.write(tempbyte, 0, temp);
                            }
                        }
                    } else if (i < (blockNumber - 1)) {
                        raf.seek(i * blockSize);
                        while (templength <= (blockSize - tempbyte.length)) {
                            temp = raf.read(tempbyte, 0, tempbyte.length);
                            templength += tempbyte.length;
                            baos.write(tempbyte, 0, temp);
                        }
                        // After the loop templength equals blockSize, so this read asks for 0
                        // bytes and writes nothing.
                        if (templength <= blockSize) {
                            temp = raf.read(tempbyte, 0, (int) (blockSize - templength));
                            baos.write(tempbyte, 0, temp);
                        }
                    } else {
                        // The last block seeks to its start and reads until end of file, so it
                        // takes whatever remains, e.g. 524,288 bytes in the 3-block example.
                        raf.seek(i * blockSize);
                        while ((temp = raf.read(tempbyte, 0, tempbyte.length)) != -1) {
                            baos.write(tempbyte, 0, temp);
                        }
                    }
                    // Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray
                    // below still returns the block's bytes.
                    try {
                        if (baos != null) {
                            baos.flush();
                            baos.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    UploadVideoBean mCutFile = new UploadVideoBean();
                    // Piece files are named prefix_index.mp4; a file left from an earlier split
                    // with the same name is deleted and recreated so no old bytes remain.
                    File cutFile = new File(cacheDir, name + "_" + i + ".mp4");
                    if (cutFile.exists()) {
                        cutFile.delete();
                    }
                    cutFile.createNewFile();
                    FileOutputStream cutFileFos = new FileOutputStream(cutFile);
                    try {
                        cutFileFos.write(baos.toByteArray());
                    } finally {
                        cutFileFos.close();
                    }
                    mCutFile.file = cutFile;
                    mCutFile.blockIndex = i;
                    mCutFile.blockNumber = blockNumber;
                    // Uses the written file's real length, so the last piece reports its short
                    // size rather than 1 MiB.
                    mCutFile.blockSize = cutFile.length();
                    // The suffix is everything after the last "." of the source path, e.g. "mp4".
                    mCutFile.suffix = path.substring(path.lastIndexOf(".") + 1, path.length());
                    mCutFile.chatMsgBean = video;
                    mVideoFiles.add(i, mCutFile);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both readers are closed here on every path, including after an exception in the
                // middle of a block.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mVideoFiles;
    }
}
