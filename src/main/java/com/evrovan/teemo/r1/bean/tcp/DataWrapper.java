/*
 * Frames and unframes messages for a TCP link and orders queued messages. createPacket puts a
 * big-endian 3-byte length in front of a version byte, a type byte and the payload. parsePacket
 * expects input that starts at the version byte, without the 3-byte length, and reads byte 0 as
 * version and byte 1 as type. compareTo puts login messages first and newer stamps ahead, while
 * equals and hashCode use type alone.
 */
package com.evrovan.teemo.r1.bean.tcp;

import com.evrovan.teemo.r1.constants.TcpConstants;

public class DataWrapper implements Comparable<DataWrapper> {
    public int type;
    public int length;
    public int version;
    public boolean isSend;
    public byte[] bytes;
    public String packageName;
    public long stamp;
    public String id;
    public String tag;
    public DataWrapperState state;

    public DataWrapper() {

    }

    /**
     * id, tag and state are not copied and stay null; bytes is the same array object, so writing
     * into it changes both wrappers.
     */
    public DataWrapper(DataWrapper dateWrapper) {
        this.type = dateWrapper.type;
        this.bytes = dateWrapper.bytes;
        this.version = dateWrapper.version;
        this.length = dateWrapper.length;
        this.packageName = dateWrapper.packageName;
        this.isSend = dateWrapper.isSend;
        this.stamp = dateWrapper.stamp;
    }

    /**
     * Sets dateWrapper.length as a side effect. Example: a 10-byte payload gives len 12, head
     * bytes 0, 0, 12, version, type, and a 15-byte packet; a null payload gives len 2 and a 5-byte
     * packet.
     */
    public static byte[] createPacket(DataWrapper dateWrapper) {

        int type = dateWrapper.type;
        byte[] bytes = dateWrapper.bytes;
        int versionLen = 1;
        int typeLen = 1;
        int headerLen = versionLen + typeLen;
        byte[] head = new byte[3 + headerLen];


        int len = headerLen;
        if (bytes != null)
            len += bytes.length;

        dateWrapper.length = len;

        // The length field holds 24 bits, so len must stay at or below 16777215 to survive the
        // shifts and masks.
        head[0] = (byte) (len >> 16 & 0xFF);
        head[1] = (byte) (len >> 8 & 0xFF);
        head[2] = (byte) (len & 0xFF);

        head[3] = TcpConstants.TCPVersion;
        head[4] = (byte) (type & 0xFF);

        // 3 length bytes followed by len bytes (version, type and payload)
        byte[] packet = new byte[3 + len];
        System.arraycopy(head, 0, packet, 0, head.length);
        if (bytes != null)
            System.arraycopy(bytes, 0, packet, head.length, bytes.length);

        return packet;
    }

    /**
     * Returns null below 2 bytes; exactly 2 bytes gives an empty payload with length 0. stamp is
     * the local receive time.
     */
    public static DataWrapper parsePacket(byte[] socketDataPackage) {

        int socketDataPackageLength = socketDataPackage.length;

        if (socketDataPackageLength < 2) {
            return null;
        }

        DataWrapper p = new DataWrapper();
        // Java bytes are signed, so a byte of 0x80 or above yields a negative version or type.
        p.version = socketDataPackage[0];
        p.type = socketDataPackage[1];

        int headerLen = 1 + 1;

        int packetLen = socketDataPackageLength - headerLen;
        p.length = packetLen;

        byte[] bytes = new byte[packetLen];
        System.arraycopy(socketDataPackage, headerLen, bytes, 0, bytes.length);
        p.bytes = bytes;

        p.stamp = System.currentTimeMillis();
        return p;
    }

    // type 64 sorts ahead of all others; the rest by newest stamp first
    @Override
    public int compareTo(DataWrapper other) {

        if (other.type == TcpConstants.LOGIN && this.type == TcpConstants.LOGIN)
            return 0;

        if (this.type == TcpConstants.LOGIN)
            return -1;

        if (other.type == TcpConstants.LOGIN)
            return 1;

        // With this.stamp 100 and other.stamp 200 the result is 1, so the older wrapper sorts
        // after the newer one.
        if (other.stamp - this.stamp > 0)
            return 1;

        if (other.stamp - this.stamp < 0)
            return -1;

        return 0;
    }

    /**
     * Two wrappers of the same type with different payloads count as equal here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataWrapper datePackage = (DataWrapper) o;

        if (type != datePackage.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return type;
    }

    public enum DataWrapperState {
        Created(0), WaitSend(1), Sending(2), Sended(3), Canceled(4);

        private int mValue;

        private DataWrapperState(int states) {
            mValue = states;
        }

    }

}
