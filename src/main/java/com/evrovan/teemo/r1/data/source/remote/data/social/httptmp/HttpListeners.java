/*
 * Adds a third callback, onError, which also takes any arguments.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.httptmp;

public interface HttpListeners extends HttpListener{
    void onSuccess(Object... objects);
    void onFailure(Object... objects);
    void onError(Object... objects);
}
