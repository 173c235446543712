/*
 * Callback for the result of writing one DataWrapper; unlike ReadCallback, both error methods also
 * receive the wrapper whose write failed.
 */
package com.evrovan.teemo.r1.tcp.ICallBack;

import com.evrovan.teemo.r1.bean.tcp.DataWrapper;

import java.io.IOException;

public interface WriteCallback {
    void postSuccess(DataWrapper dataWrapper);

    void postError(DataWrapper dataWrapper, Exception e);

    void postIOError(DataWrapper dataWrapper, IOException e);
}
