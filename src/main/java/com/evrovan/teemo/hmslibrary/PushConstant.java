/*
 * Action strings for the package-scoped broadcasts that push receivers send: message click, new
 * device token and received message.
 */
package com.evrovan.teemo.hmslibrary;

public class PushConstant {
    //透传消息点击广播
    public static final String BROADCAST_ACTION_CLICK_MESSAGE = "sogou.timo.push.message.click";
    //获取token广播
    public static final String BROADCAST_ACTION_DEVICE_TOKEN = "sogou.timo.push.device_token";
    //收到消息广播
    public static final String BROADCAST_ACTION_RECEIVE_MESSAGE = "sogou.timo.push.message.receive";
}
