/*
 * Turns one HttpResponse into a success or failure message and dispatches it to overridable
 * callbacks. sendResponseMessage runs on the client's worker thread, reads the whole body and
 * picks the message kind; handleMessage unpacks it and calls handleSuccessMessage or
 * handleFailureMessage, which reach the simpler onSuccess and onFailure overloads by chaining.
 * Message payloads are Object arrays holding the status code or throwable followed by the body.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Receives the result of an AsyncHttpClient request. The client hands the response over on its
 * worker thread (sendResponseMessage); the result then goes through a Message, so the callbacks
 * (onSuccess, onFailure) run on the thread that created the handler when that thread has a
 * Looper, and on the worker thread otherwise.
 *
 * Subclasses may override sendResponseMessage to read the body their own way, and handleMessage
 * to deliver their own message kinds.
 */
public class AsyncHttpResponseHandler {

    /**
     * Message kinds used as Message.what; subclasses need other values for their own kinds, as
     * JsonHttpResponseHandler does.
     */
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;

    private Handler handler;

    public AsyncHttpResponseHandler() {
        // The check runs at construction, not when the request runs, so the thread that creates
        // the handler decides where callbacks land; without a Looper, handler stays null.
        if (Looper.myLooper() != null) {
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    AsyncHttpResponseHandler.this.handleMessage(msg);
                }
            };
        }
    }

    /**
     * The client tells the handler which URL it requests.
     */
    public void setUrl(String url) {
    }

    /**
     * Hook for handlers that cache answers; the client does not call it.
     */
    public void onCache() {
    }

    public void onSuccess(String content) {
    }

    /**
     * Each overload chain ends in the one-argument form, so overriding onSuccess(String) or
     * onFailure(Throwable) is enough for plain use.
     */
    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Throwable error) {
    }

    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    protected void sendSuccessMessage(int statusCode, String responseBody) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{Integer.valueOf(statusCode), responseBody}));
    }

    /**
     * The body is handed on as UTF-8 text.
     */
    protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
        // Delegates to the String overload, so a subclass that overrides that overload also
        // handles byte bodies.
        sendSuccessMessage(statusCode, toText(responseBody));
    }

    protected void sendFailureMessage(Throwable e, String responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
    }

    protected void sendFailureMessage(Throwable e, byte[] responseBody) {
        // The byte array is stored as it is; handleMessage turns it into text when the message is
        // handled.
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{e, responseBody}));
    }

    protected void handleSuccessMessage(int statusCode, String responseBody) {
        onSuccess(statusCode, responseBody);
    }

    protected void handleFailureMessage(Throwable e, String responseBody) {
        onFailure(e, responseBody);
    }

    protected void handleMessage(Message msg) {
        Object[] response;
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                response = (Object[]) msg.obj;
                // The casts rely on the Object[] layout built by the send methods: index 0 is the
                // status code or throwable, index 1 the body.
                handleSuccessMessage(((Integer) response[0]).intValue(), (String) response[1]);
                break;
            case FAILURE_MESSAGE:
                response = (Object[]) msg.obj;
                // A failure body may be a byte[] or a String, depending on which
                // sendFailureMessage overload built the message.
                Object body = response[1];
                handleFailureMessage((Throwable) response[0],
                        body instanceof byte[] ? toText((byte[]) body) : (String) body);
                break;
            default:
                break;
        }
    }

    protected void sendMessage(Message msg) {
        // Without a Handler the message is processed at once on the calling thread, so the
        // callbacks finish before sendMessage returns.
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            handleMessage(msg);
        }
    }

    protected Message obtainMessage(int responseMessage, Object response) {
        Message msg;
        if (handler != null) {
            // Both branches set what and obj the same way; only the Handler branch ties the
            // message to the Handler for later delivery.
            msg = handler.obtainMessage(responseMessage, response);
        } else {
            msg = Message.obtain();
            msg.what = responseMessage;
            msg.obj = response;
        }
        return msg;
    }

    /**
     * Reads the body as UTF-8 text; a status of 300 or more is a failure that carries the body.
     */
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        try {
            HttpEntity temp = response.getEntity();
            if (temp != null) {
                // BufferedHttpEntity holds the whole body in memory so EntityUtils can read it; a
                // missing entity leaves responseBody null, and the callbacks then get null.
                HttpEntity entity = new BufferedHttpEntity(temp);
                responseBody = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (IOException e) {
            // A body-reading error ends the request as a failure with no body and no status.
            sendFailureMessage(e, (String) null);
            return;
        }

        // Example: a 404 with a body goes to failure with an HttpResponseException carrying 404
        // and the reason phrase, plus the body; a 204 with no body goes to success with null.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
        } else {
            sendSuccessMessage(status.getStatusCode(), responseBody);
        }
    }

    private static String toText(byte[] bytes) {
        // Null passes through, so an absent body stays apart from an empty one.
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
