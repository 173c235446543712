/*
 * Callback pair that takes any number of result or error objects.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.httptmp;

public interface HttpListener {
    void onSuccess(Object... objects);
    void onFailure(Object... objects);
}
