/*
 * Opens a named file for character output and hands the resulting writer to WriterLogger, which
 * writes all log lines. Constructors only store settings; activateOptions or initFile opens the
 * file, closing any previous writer first so it gets its footer. Missing parent directories are
 * created after a failed open, and the buffering choice decides whether each write is flushed.
 */
package com.evrovan.teemo.r1.log.custom_logger.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileLogger extends WriterLogger {

    private static final String TAG = FileLogger.class.getSimpleName();
    protected boolean fileAppend = true;

    protected String fileName = null;
    /**
     * Default false here, but every constructor that takes a file name ends in the four-argument
     * one with true and 1024.
     */
    protected boolean bufferedIO = false;
    protected int bufferSize = 1024;

    public FileLogger() {
    }

    public FileLogger(String _filename, boolean append_, boolean _bufferedIO, int _bufferSize) throws IOException {
        fileName = _filename;
        fileAppend = append_;
        bufferedIO = _bufferedIO;
        bufferSize = _bufferSize;

        Log_d(TAG + TAG_Logger, "FileAppender 构造方法: fileName:" + fileName + ",fileAppend:" + fileAppend + ",bufferedIO:" + bufferedIO + ",bufferSize:" + bufferSize);
    }

    public FileLogger(String _filename, boolean append_) throws IOException {
        this(_filename ,append_ ,true,1024);
    }

    public FileLogger(String _filename) throws IOException {
        this(_filename,true);
    }

    //检查 fileName 是否可以写文件
    public void activateOptions() {
        // Uses the stored fields. An open failure is only logged and leaves no writer, because
        // initFile closed the old one before opening.
        if (fileName != null) {
            Log_d(TAG, "activateOptions - fileName was not null" );
            try {
                initFile(fileName, fileAppend , bufferedIO , bufferSize);
            } catch (IOException e) {
                Log_d(TAG + TAG_Logger,e.getMessage());
            }
        } else {
            Log_d(TAG, "activateOptions - fileName was null" );
        }
    }

    //初始化 Writer
    public synchronized void initFile(String fileName, boolean append,boolean bufferedIO,int bufferSize)
            throws IOException {

        Log_d(TAG + TAG_Logger," - initFile called: " + fileName +", "+append);

        // The parameters shadow the fields; only bufferedIO is stored back, and that also sets
        // immediateFlush to its opposite.
        setBufferedIO(bufferedIO);

        Log_d(TAG + TAG_Logger," - initFile resetWriter ");

        // Closes the previous writer first, writing its footer, so the old stream is not left open
        // when replaced.
        resetWriter();

        FileOutputStream ostream;
        try {
            ostream = new FileOutputStream(fileName, append);
        } catch (FileNotFoundException e) {
            // 如果文件不存在. 就创建路径
            String parentName = new File(fileName).getParent();
            if (parentName == null) {
                throw new NullPointerException("parentName is null");
            }
            File parentDir = new File(parentName);
            // Retries only when the parent was absent and mkdirs succeeded; a parent that already
            // exists means the open failed for another reason, so it throws.
            if (!parentDir.exists() && parentDir.mkdirs()) {
                ostream = new FileOutputStream(fileName, append);
            } else {
                throw new FileNotFoundException();
            }
        }


        Writer fw = createWriter(ostream);
        if (bufferedIO) {
            // Buffered output collects up to bufferSize chars before writing through.
            fw = new BufferedWriter(fw, bufferSize);
        }

        Log_d(TAG + TAG_Logger, " - initFile initNewWriter");

        // setWriter wraps the writer in a QuietWriter and writes the start header.
        setWriter(fw);

        Log_d(TAG + TAG_Logger, " - initFile ended");
    }

    //创建Writer
    protected OutputStreamWriter createWriter(OutputStream os) {
        OutputStreamWriter retval = null;


        // A null encoding leaves retval null, so the platform default charset is used below.
        String enc = getEncoding();//没有预设置编码，取系统默认编码
        if (enc != null) {
            try {
                retval = new OutputStreamWriter(os, enc);
            } catch (IOException e) {
                // An unsupported encoding name raises UnsupportedEncodingException, an
                // IOException; it is logged and the default charset is used below.
                if (e instanceof InterruptedIOException) {
                    Thread.currentThread().interrupt();
                }
                Log_d(TAG + TAG_Logger, e.getMessage());
                Log_d(TAG + TAG_Logger, "createWriter exception:" + e.getLocalizedMessage());
            }
        }
        if (retval == null) {
            retval = new OutputStreamWriter(os);
        }
        return retval;
    }

    //在 已存文件 追加 还是 覆盖
    public boolean getAppend() {
        return fileAppend;
    }

    public void setAppend(boolean flag) {
        fileAppend = flag;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    //是否缓存
    public boolean getBufferedIO() {
        return this.bufferedIO;
    }

    public void setBufferedIO(boolean bufferedIO) {
        this.bufferedIO = bufferedIO;
        // Buffered mode turns off per-write flushing; unbuffered mode flushes after each append.
        if (bufferedIO) {
            immediateFlush = false;
        }else{
            immediateFlush = true;
        }
    }

    public String getFileName() {
        return fileName;
    }

}
