/*
 * Declares no fields or methods, so an instance carries only its class.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

public class AppStoreItemUpdate {
}
