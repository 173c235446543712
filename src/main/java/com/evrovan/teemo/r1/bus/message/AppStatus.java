/*
 * Bus message telling listeners whether the app is in the background or foreground.
 */
package com.evrovan.teemo.r1.bus.message;

public class AppStatus {
    public static final int APP_BACKGROUD = 0;
    public static final int APP_FORGROUD = 1;
    public int stauts;
}
