package com.evrovan.upd.x1.libffmpeg;

/**
 * Native ARM architecture helper backed by the ARM_ARCH library.
 */
public class ArmArchHelper {

    static {
        // Loading happens once when the class is first used; if the library is missing, that load
        // throws and the class fails to initialise.
        System.loadLibrary("ARM_ARCH");
    }

    public boolean isARM_v7_CPU(String abi) {
        return abi.contains("v7");
    }

    public boolean isNeonSupported(String abi) {
        return abi.contains("-neon");
    }

    public native String cpuArchFromJNI();

}
