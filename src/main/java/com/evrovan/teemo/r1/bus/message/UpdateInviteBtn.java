/*
 * Field-less bus message; receivers act on its type alone.
 */
package com.evrovan.teemo.r1.bus.message;

public class UpdateInviteBtn {
    public UpdateInviteBtn(){

    }
}
