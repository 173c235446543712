/*
 * Turns the AsyncHttpClient request path into a blocking one by running execute directly inside
 * sendRequest, and leaves each subclass to supply the result text for a failed request.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

/**
 * An AsyncHttpClient that sends each request on the calling thread and returns once the answer
 * has been handed to the handler. Call it off the main thread.
 */
public abstract class SyncHttpClient extends AsyncHttpClient {

    @Override
    protected void sendRequest(String url, String method, String form, AsyncHttpResponseHandler responseHandler) {
        // No thread switch happens here, so the caller is held until execute has returned.
        execute(url, method, form, responseHandler);
    }

    /**
     * The result text to use for a request that failed with error and answer content.
     */
    public abstract String onRequestFailed(Throwable error, String content);
}
