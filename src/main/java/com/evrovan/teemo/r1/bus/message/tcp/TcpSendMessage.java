/*
 * Outgoing TCP message that copies its type, bytes and tag into a DataWrapper at construction,
 * stamped with the current time and in the Created state. The setters change only this object's
 * fields, so call toDataWapper again if the wrapper must reflect them.
 */
package com.evrovan.teemo.r1.bus.message.tcp;

import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;

/**
 * TcpSendMessage
 */

public class TcpSendMessage extends BaseSeriableBean {
    private int type;
    private byte[] bytes;
    private String tag;

    public DataWrapper mDataWrapper;

    public TcpSendMessage(int type, byte[] bytes, String tag) {
        this.type = type;
        this.bytes = bytes;
        this.tag = tag;
        toDataWapper();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public DataWrapper getDataWrapper() {
        return mDataWrapper;
    }

    public void setDataWrapper(DataWrapper mDataWrapper) {
        this.mDataWrapper = mDataWrapper;
    }

    public void toDataWapper() {
        DataWrapper wrapper = new DataWrapper();
        wrapper.type = type;
        // The array is shared by reference, so later changes to its contents show in both objects.
        wrapper.bytes = bytes;
        wrapper.tag = tag;
        wrapper.stamp = System.currentTimeMillis();
        // Id is the type plus a second clock read, e.g. type 3 read at millisecond 1000 gives
        // "3_1000"; this read can differ from stamp if the clock ticks between them.
        wrapper.id = wrapper.type + "_" + System.currentTimeMillis();
        wrapper.state = DataWrapper.DataWrapperState.Created;
        this.mDataWrapper = wrapper;
    }
}
