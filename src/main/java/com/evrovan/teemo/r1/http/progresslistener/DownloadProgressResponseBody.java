/*
 * Sits between OkHttp and the code that reads a download. Every read of the body passes through a
 * forwarding source that adds up the bytes and calls the listener, while the type and length come
 * straight from the wrapped body.
 */
package com.evrovan.teemo.r1.http.progresslistener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports to the listener how many bytes have been read so far.
 */
public class DownloadProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    /**
     * Built on the first source() call and then reused, so every caller reads one stream with one
     * running total. A second wrap would restart the count.
     */
    private BufferedSource bufferedSource;

    public DownloadProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * The counter lives in the anonymous source, so each wrapped body counts from zero.
     */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns -1 once the body is exhausted
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    // Runs on whichever thread reads the body, once per read; the last call, with
                    // done true, repeats the final total. A 3000-byte body read as 2048, then 952,
                    // then -1 gives (2048,3000,false), (3000,3000,false), (3000,3000,true). The
                    // length may be -1 when the server sent none.
                    progressListener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
