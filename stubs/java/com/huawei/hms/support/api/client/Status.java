// Stand-in for Huawei Mobile Services: the status code of a call.
package com.huawei.hms.support.api.client;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
