/*
 * Result callbacks taking varargs, so callers pass any payload.
 */
package com.evrovan.teemo.r1.bean.social.httptmp;

public interface HttpListener {
    void onSuccess(Object... objects);

    void onFailure(Object... objects);
}
