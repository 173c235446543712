// Stand-in for Huawei Mobile Services: a result that is already complete when handed out.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
