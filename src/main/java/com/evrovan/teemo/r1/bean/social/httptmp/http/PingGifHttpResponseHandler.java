/*
 * Reads the raw response body into a byte array and sends it to sendSuccessMessage when the status
 * is below 300. At 300 or more it logs the code and fails with responseBody, which is an empty
 * string when an entity was present and null otherwise. A successful string callback first resets
 * the HTTPS failure count in DNSUtil before the single-argument onSuccess is called.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import android.annotation.SuppressLint;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.utils.DNSUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public class PingGifHttpResponseHandler extends AsyncHttpResponseHandler {
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;

    @Override
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        byte[] data = null;
        StringBuffer strBf = new StringBuffer("");
        try {
            final HttpEntity temp = response.getEntity();
            if (temp != null) {
                // Reads the entity stream one byte at a time until -1.
                final InputStream is = response.getEntity().getContent();
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                int ch;
                while ((ch = is.read()) != -1) {
                    bytestream.write(ch);
                }

                data = bytestream.toByteArray();
                // strBf is never appended to, so this is always the empty string.
                responseBody =  strBf.toString();
            }
        } catch (IOException e) {
            sendFailureMessage(e, (String) null);
            return;
        }

        if (status.getStatusCode() >= 300) {
            LogUtil.e("TAG", status.getStatusCode() + "");
            sendFailureMessage(new HttpResponseException(status.getStatusCode(),
                    status.getReasonPhrase()), responseBody);
        } else {
            // The byte-array overload is used here, unlike the failure path, which passes a
            // string.
            sendSuccessMessage(status.getStatusCode(), data);
        }
    }
    @SuppressLint("HandlerLeak")
    public PingGifHttpResponseHandler() {
        super();
    }
    @Override
    public void onSuccess(String content) {
    }
    @Override
    public void onSuccess(int statusCode, String content) {
        // Every successful string response clears the stored HTTPS connection failure count before
        // the content is handed on.
        DNSUtil.clearHttpsConnectedFailTimes();
        onSuccess(content);
    }
    @Override
    public void onFailure(Throwable error) {

    }
    @Override
    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }
}
