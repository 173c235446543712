package com.evrovan.teemo.r1.bean.sharevoice;

/**
 * 微信分享成功，分享语音使用
 */
public class WXShareSuccess {
}
