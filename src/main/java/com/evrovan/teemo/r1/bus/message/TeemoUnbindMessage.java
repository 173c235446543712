/*
 * Field-less bus message used to refresh the UI after an unbind.
 */
package com.evrovan.teemo.r1.bus.message;

/**
 * Teemo号 解绑通知，用于刷新UI
 */

public class TeemoUnbindMessage {
    public TeemoUnbindMessage(){

    }
}
