package com.evrovan.teemo.r1;

/** Permissions for this app. */
public final class Manifest {
  /**
   * Nested class name follows the Android convention of Manifest.permission constants.
   */
  public static final class permission {
    /**
     * The permission name for receiving MiPush.
     */
    public static final String MIPUSH_RECEIVE = "com.evrovan.teemo.r1" + ".permission.MIPUSH_RECEIVE";
  }
}
