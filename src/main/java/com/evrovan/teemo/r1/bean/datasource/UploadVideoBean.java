/*
 * Tracks a block-wise file upload: current block index, block count, a 1 MiB default block size,
 * the file and the chat message.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.File;

public class UploadVideoBean {

    public int blockIndex = 0;
    public int blockNumber = 1;

    public long blockSize = 1 * 1024 * 1024;

    public File file;
    public String suffix;

    public ChatMsgBean chatMsgBean;
}
