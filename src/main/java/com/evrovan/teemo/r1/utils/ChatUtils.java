package com.evrovan.teemo.r1.utils;

import org.json.JSONObject;

import java.nio.charset.Charset;

public class ChatUtils {

    /**
     * Longest side of a chat picture bubble, and shortest side it is never made smaller than.
     */
    private static final float PIC_MAX_DP = 140;
    private static final float PIC_MIN_DP = 60;

    /**
     * Display size in pixels of a width x height picture in a chat bubble: the longer side becomes
     * PIC_MAX_DP, the other keeps the aspect ratio but is at least PIC_MIN_DP. A picture of
     * unknown size gets a square. which 0 returns the width, anything else the height.
     */
    public static int getChatPicSuitableWH(int width, int height, int which) {
        int max = DensityUtils.dip2px(PIC_MAX_DP);
        int min = DensityUtils.dip2px(PIC_MIN_DP);
        if (width <= 0 || height <= 0) {
            return max;
        }
        int w;
        int h;
        if (width >= height) {
            w = max;
            h = Math.round((float) height * max / width);
        } else {
            h = max;
            w = Math.round((float) width * max / height);
        }
        w = Math.max(w, min);
        h = Math.max(h, min);
        return which == 0 ? w : h;
    }

    /**
     * Payload of a chat TCP packet, the layout TcpMessageProcessor reads for type 122: the JSON
     * length as 2 big-endian bytes, the JSON as UTF-8, then the binary part (the voice bytes; may
     * be null). The frame header carrying type is added by DataWrapper when TcpSendMessage(type,
     * payload, tag) is sent, so type only names the packet this payload is for.
     */
    public static byte[] createChatPacket(int type, JSONObject chat, byte[] data) {
        byte[] json = chat.toString().getBytes(Charset.forName("UTF-8"));
        int dataLength = data == null ? 0 : data.length;
        byte[] packet = new byte[2 + json.length + dataLength];
        packet[0] = (byte) (json.length >> 8 & 0xFF);
        packet[1] = (byte) (json.length & 0xFF);
        System.arraycopy(json, 0, packet, 2, json.length);
        if (dataLength > 0) {
            System.arraycopy(data, 0, packet, 2 + json.length, dataLength);
        }
        return packet;
    }
}
