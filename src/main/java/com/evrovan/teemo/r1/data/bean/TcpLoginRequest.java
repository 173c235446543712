/*
 * Carries the login fields sent over TCP, serialised as JSON through JsonUtils and wrapped in a
 * TcpSendMessage tagged login. generateSig builds a value from udid, token and stamp, and callers
 * assign every field themselves.
 */
package com.evrovan.teemo.r1.data.bean;

import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.NativeUtils;

import java.nio.charset.Charset;

public class TcpLoginRequest {
    public long user_id;
    public String udid;
    public String token;
    public String stamp;
    public String sig;
    public String device;
    public String version;
    public String app_version;

    public String toJsonStr() {
        return JsonUtils.toJson(this);
    }

    /**
     * Takes one character from each string in turn and skips strings already used up: udid ab,
     * token xyz and stamp 1 give ax1byz, which then goes to NativeUtils.sign. A null argument
     * throws NullPointerException at length().
     */
    public static String generateSig(String udid, String token, String stamp) {
        // interleave the characters of the three strings, then sign natively
        int c1c = udid.length();
        int c2c = token.length();
        int c3c = stamp.length();
        char[] c1 = udid.toCharArray();
        char[] c2 = token.toCharArray();
        char[] c3 = stamp.toCharArray();
        String b = "";
        int maxCount = Math.max(Math.max(c1c, c2c), c3c);
        for (int i=0; i<maxCount; i++) {
            if (i < c1c)
                b += String.valueOf(c1[i]);
            if (i < c2c)
                b += String.valueOf(c2[i]);
            if (i < c3c)
                b += String.valueOf(c3[i]);
        }

        return NativeUtils.sign(b);
    }

    public TcpSendMessage toTcpMessage(){
        TcpSendMessage sendMessage = new TcpSendMessage();
        sendMessage.type = 0x40;
        // The body is the UTF-8 bytes of the JSON text, sent under a fixed type code.
        sendMessage.bytes = this.toJsonStr().getBytes(Charset.forName("utf-8"));
        sendMessage.tag = "login";
        return sendMessage;
    }

}
