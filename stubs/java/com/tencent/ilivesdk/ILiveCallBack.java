// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.ilivesdk;

/**
 * Result of an asynchronous SDK call.
 */
public interface ILiveCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
