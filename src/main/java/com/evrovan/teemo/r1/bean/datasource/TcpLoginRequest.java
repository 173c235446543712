/*
 * Builds a TCP login request. The constructor stores the login fields and derives sig from udid,
 * token and stamp. It then serializes the bean with JsonUtils and wraps the UTF-8 bytes in a
 * TcpSendMessage tagged TcpConstants.LOGIN.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.NativeUtils;

import java.nio.charset.Charset;

public class TcpLoginRequest extends BaseTcpBean {

    public String udid;
    public String token;
    public String version;
    public String stamp;

    public long user_id;

    public String sig;

    public String app_version;

    public String toJsonStr(){
        return JsonUtils.toJson(this);
    }

    public TcpLoginRequest(String udid,String token,String device,String version,String stamp,long user_id,String app_version) {
        this.udid = udid;
        this.token = token;
        // device is not declared in this class; it is inherited from BaseTcpBean.
        this.device = device;
        this.version = version;
        this.stamp = stamp;
        this.user_id = user_id;
        // All fields must be set before the sig and message steps below, because sig uses udid,
        // token and stamp, and the JSON payload captures whatever the fields hold at that moment,
        // sig included.
        this.app_version = app_version;

        //生成sig
        this.sig = generateSig(udid,token,stamp);

        //初始化TcpMessage数据结构
        initTcpMessage();
    }

    // 将 udid、token、stamp 的字符逐位交替拼接后签名
    public static String generateSig(String udid,String token,String stamp){
        // Takes one character from each string per position and skips a string once it runs out:
        // udid "ab", token "xyz" and stamp "1" give "ax1byz". A null argument throws
        // NullPointerException here, and an empty string contributes nothing.
        int lenDevice = udid.length();
        int lenToken = token.length();
        int lenStamp = stamp.length();

        char[] charsDevice = udid.toCharArray();
        char[] charsToken = token.toCharArray();
        char[] charsStamp = stamp.toCharArray();

        String strJoin = "";

        int length = Math.max(Math.max(lenDevice,lenToken),lenStamp);
        for (int i = 0; i < length; i++){

            if(i < lenDevice){
                strJoin += String.valueOf(charsDevice[i]);
            }
            if(i < lenToken){
                strJoin += String.valueOf(charsToken[i]);
            }

            if(i < lenStamp){
                strJoin += String.valueOf(charsStamp[i]);
            }

        }

        return NativeUtils.sign(strJoin);
    }

    private transient TcpSendMessage tcpSendMessage;

    public TcpSendMessage getTcpSendMessage() {
        return tcpSendMessage;
    }

    public void setTcpSendMessage(TcpSendMessage tcpSendMessage) {
        this.tcpSendMessage = tcpSendMessage;
    }

    /**
     * Captures the JSON at call time, so after changing any field the caller must call this again
     * or the sent bytes keep the old values.
     */
    public void initTcpMessage() {
        this.tcpSendMessage = new TcpSendMessage(TcpConstants.LOGIN,toJsonStr().getBytes(Charset.forName("utf-8")),"login");
    }

}
