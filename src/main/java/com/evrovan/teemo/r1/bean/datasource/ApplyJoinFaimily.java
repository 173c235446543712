/*
 * Result model for a request to join a family, holding one int binded value.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class ApplyJoinFaimily {

    /**
     * 请求申请加入家庭后返回的绑定结果
     */
    public int binded;
}
