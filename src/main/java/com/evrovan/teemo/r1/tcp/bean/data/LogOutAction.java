/*
 * Empty class with no fields, so only its type carries meaning.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

public class LogOutAction {
}
