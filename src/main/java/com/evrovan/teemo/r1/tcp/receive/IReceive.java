/*
 * Single method through which parsed incoming packets are handed on to their consumer.
 */
package com.evrovan.teemo.r1.tcp.receive;

import com.evrovan.teemo.r1.bean.tcp.DataWrapper;

/**
 * 通过接口的方法，隐藏掉其他多余的方法
 * <p/>
 */
public interface IReceive {

    void receive(DataWrapper dataWrapper);
}
