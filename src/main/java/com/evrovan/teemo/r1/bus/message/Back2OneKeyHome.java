/*
 * Bus message carrying a single user id for the return to one-key home.
 */
package com.evrovan.teemo.r1.bus.message;

public class Back2OneKeyHome {
    public String userId;
}
