// Stand-in for Huawei Mobile Services: names an API that a HuaweiApiClient is built with.
package com.huawei.hms.api;

public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
