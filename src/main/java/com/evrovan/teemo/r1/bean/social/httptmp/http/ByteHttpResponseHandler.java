/*
 * Turns an HTTP response into a byte-array body and delivers it through the Android Message
 * mechanism inherited from AsyncHttpResponseHandler. sendResponseMessage buffers the entity and
 * reads its bytes, then reports failure for a status of 300 or above and success otherwise. A
 * success is posted as a message with code 100 holding the status and the bytes. handleMessage
 * unpacks it and calls onSuccess(int, byte[]), which forwards to onSuccess(byte[]), while other
 * message codes go to the base class. Subclasses override the empty onSuccess and onFailure
 * callbacks.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class ByteHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * handleMessage handles this message code itself; every other code goes to the base handler.
     */
    protected static final int SUCCESS_BYTE_MESSAGE = 100;

    public void onSuccess(byte[] binaryData) {
    }

    /**
     * This default drops the status code; override this overload to receive it.
     */
    public void onSuccess(int statusCode, byte[] binaryData) {
        onSuccess(binaryData);
    }

    public void onFailure(Throwable error, String content) {
    }

    @Override
    protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
        try {
            // The status is boxed at index 0 and the body at index 1, matching the casts in
            // handleMessage.
            sendMessage(obtainMessage(SUCCESS_BYTE_MESSAGE, new Object[] { Integer.valueOf(statusCode),
                    responseBody}));
        } catch (Exception e) {
            // If building or posting the message throws, the same body is reported as a failure
            // instead.
            sendFailureMessage(e, responseBody);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        case SUCCESS_BYTE_MESSAGE:
            Object[] response = (Object[]) msg.obj;
            // The body is passed on as Object, so a payload that is not a byte array becomes a
            // failure below instead of a ClassCastException here.
            handleSuccessByteMessage(((Integer) response[0]).intValue(), response[1]);
            break;
        default:
            super.handleMessage(msg);
        }
    }

    protected void handleSuccessByteMessage(int statusCode, Object response) {
        if (response instanceof byte[]) {
            onSuccess(statusCode, (byte[]) response);
        } else {
            // The content passed here is null, unlike handleFailureMessage, which substitutes an
            // empty string.
            onFailure(new Exception("Unexpected type "
                    + (response == null ? "null" : response.getClass().getName())), (String)null);
        }
    }

    protected void handleFailureMessage(Throwable error, String responseBody) {
        // Replacing a null body with an empty string means onFailure never gets null content
        // through this path.
        if (responseBody != null) {
            onFailure(error, responseBody);
        } else {
            onFailure(error, "");
        }
    }

    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        byte[] responseBody = null;
        try {
            HttpEntity temp = response.getEntity();
            if (temp != null) {
                // Buffering reads the whole entity into memory. With no entity the body stays null
                // and still goes on to the success or failure step.
                HttpEntity entity = new BufferedHttpEntity(temp);
                responseBody = EntityUtils.toByteArray(entity);
            }
        } catch (IOException e) {
            // After a read error only the failure is reported; nothing further is sent for this
            // response.
            sendFailureMessage(e, (String)null);
            return;
        }

        // Example: 204 goes to success, while 301 or 404 fails with an HttpResponseException
        // carrying the code and reason phrase, plus any body that was read.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status
                    .getReasonPhrase()), responseBody);
        } else {
            sendSuccessMessage(status.getStatusCode(), responseBody);
        }
    }
}
