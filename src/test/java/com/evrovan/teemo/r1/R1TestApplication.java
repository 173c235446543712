package com.evrovan.teemo.r1;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;

/**
 * The app's own Application, preceded by the test host's set-up (see StandIn).
 */
public class R1TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        StandIn.prepare();
        StandIn.passport(this);
        if (MyApplication.getInstance() != null) {
            // an earlier test ran in this JVM and its login stays in LoginRepository's memory:
            // start logged out, as a fresh install does
            LoginRepository.getInstance().clear();
        }
        super.onCreate();
    }
}
