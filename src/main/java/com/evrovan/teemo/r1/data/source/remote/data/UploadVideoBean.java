/*
 * Holds a file to upload in blocks, with a suffix and the chat message it belongs to; it defaults
 * to block 0 of 1, with blocks of 1048576 bytes.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.File;

public class UploadVideoBean {
    public File file;
    public String suffix;
    public int blockIndex = 0;
    public int blockNumber = 1;
    public long blockSize = 1024 * 1024;
    public ChatMsgBean chatMsgBean;
}
