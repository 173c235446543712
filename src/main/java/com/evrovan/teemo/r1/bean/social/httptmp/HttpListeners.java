/*
 * Adds an onError callback to the inherited success and failure pair.
 */
package com.evrovan.teemo.r1.bean.social.httptmp;

public interface HttpListeners  extends HttpListener{

    void onSuccess(Object... objects);

    void onFailure(Object... objects);

    void onError(Object... objects);

}
