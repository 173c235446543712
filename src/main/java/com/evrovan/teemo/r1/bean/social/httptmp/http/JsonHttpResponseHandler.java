/*
 * Adds JSON parsing on top of the base handler: successful bodies are parsed on the worker thread
 * and delivered under their own message kind, while failure bodies are parsed when the failure
 * message is handled. Only a JSON object counts as success; any other parsed value is reported as
 * a failure.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the answer as JSON: a JSON object goes to onSuccess(JSONObject); on failure, a JSON
 * body goes to onFailure(Throwable, JSONObject|JSONArray) and any other body to
 * onFailure(Throwable, String). All of these end in onFailure(Throwable) unless overridden.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Kept apart from the base kinds 0 and 1, so handleMessage can tell parsed JSON from the base
     * messages, which fall through to super.
     */
    protected static final int SUCCESS_JSON_MESSAGE = 100;

    public void onSuccess(JSONObject response) {
    }

    public void onFailure(Throwable e, JSONObject errorResponse) {
        onFailure(e);
    }

    public void onFailure(Throwable e, JSONArray errorResponse) {
        onFailure(e);
    }

    /**
     * Parses on the calling (worker) thread, then delivers the JSON through a message.
     */
    @Override
    protected void sendSuccessMessage(int statusCode, String responseBody) {
        // Overriding this also covers the byte[] overload, which delegates here; a JSONException
        // turns the response into a failure message that carries the original text.
        try {
            Object jsonResponse = parseResponse(responseBody);
            sendMessage(obtainMessage(SUCCESS_JSON_MESSAGE, jsonResponse));
        } catch (JSONException e) {
            sendFailureMessage(e, responseBody);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS_JSON_MESSAGE:
                handleSuccessJsonMessage(msg.obj);
                break;
            default:
                super.handleMessage(msg);
        }
    }

    protected void handleSuccessJsonMessage(Object jsonResponse) {
        if (jsonResponse instanceof JSONObject) {
            onSuccess((JSONObject) jsonResponse);
        } else {
            // An array, a plain value or an empty body ends here: body "[1]" or "" gives a
            // JSONException naming the type (or "null"), passed to onFailure with a null
            // JSONObject.
            onFailure(new JSONException("Unexpected type "
                    + (jsonResponse == null ? "null" : jsonResponse.getClass().getName())), (JSONObject) null);
        }
    }

    @Override
    protected void handleFailureMessage(Throwable e, String responseBody) {
        try {
            // A null body becomes onFailure(e, ""), while a blank body parses to null and goes to
            // onFailure(e, String) with the text unchanged; non-JSON text also ends in the String
            // overload.
            if (responseBody != null) {
                Object jsonResponse = parseResponse(responseBody);
                if (jsonResponse instanceof JSONObject) {
                    onFailure(e, (JSONObject) jsonResponse);
                } else if (jsonResponse instanceof JSONArray) {
                    onFailure(e, (JSONArray) jsonResponse);
                } else {
                    onFailure(e, responseBody);
                }
            } else {
                onFailure(e, "");
            }
        } catch (JSONException ex) {
            onFailure(e, responseBody);
        }
    }

    /**
     * A JSONObject, JSONArray, String, Number or Boolean; null for an empty body.
     */
    protected Object parseResponse(String responseBody) throws JSONException {
        // Trimming lets JSON with surrounding whitespace parse and makes a whitespace-only body
        // count as empty.
        if (responseBody == null) {
            return null;
        }
        String body = responseBody.trim();
        if (body.length() == 0) {
            return null;
        }
        // nextValue reads only the first value and ignores what follows it, so "{}x" parses as an
        // empty object.
        return new JSONTokener(body).nextValue();
    }
}
