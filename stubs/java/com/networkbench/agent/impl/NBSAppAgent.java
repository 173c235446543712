// Stand-in for the NetworkBench monitoring agent: starting the agent does nothing.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent();
    }

    public void start(Context context) {
    }

    public void startInApplication(Context context) {
    }
}
