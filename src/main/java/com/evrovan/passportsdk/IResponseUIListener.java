/*
 * Callback pair for a passport call: either a JSON result or an error code with a message.
 */
package com.evrovan.passportsdk;

import org.json.JSONObject;

/**
 * Result of a passport call, delivered on the main thread.
 */
public interface IResponseUIListener {

    void onSuccess(JSONObject result);

    void onFail(int errCode, String errMsg);
}
