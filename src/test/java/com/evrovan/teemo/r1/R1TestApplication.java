package com.evrovan.teemo.r1;

import com.evrovan.teemo.r1.base.MyApplication;

/**
 * The app's own Application, preceded by the test host's set-up (see StandIn).
 */
public class R1TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        StandIn.prepare();
        super.onCreate();
    }
}
