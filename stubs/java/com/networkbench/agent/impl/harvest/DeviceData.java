// Stand-in for the NetworkBench monitoring agent: the device data holder; nothing fills it.
package com.networkbench.agent.impl.harvest;

public class DeviceData {

    public static String userId;
}
