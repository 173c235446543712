/*
 * Models one framed message and converts it to and from bytes. createPacket builds an outgoing
 * frame from type and bytes and writes the computed length back into the wrapper. parsePacket
 * builds a wrapper from an incoming frame that has no length prefix and stamps it with the current
 * time. compareTo orders wrappers for a queue: type 64 goes first, then newer stamps come before
 * older ones. equals and hashCode look at type alone.
 */
package com.evrovan.teemo.r1.tcp.bean;

public class DataWrapper implements Comparable<DataWrapper>{
    public boolean isSend;
    public int version;
    public int length;
    public int type;
    public byte[] bytes;
    public String packageName;
    public long stamp;
    public String tag;

    public DataWrapper() {
    }

    /**
     * Copies every field except tag, and the new wrapper shares the same bytes array rather than a
     * copy.
     */
    public DataWrapper(DataWrapper wrapper) {
        this.type = wrapper.type;
        this.bytes = wrapper.bytes;
        this.version = wrapper.version;
        this.length = wrapper.length;
        this.packageName = wrapper.packageName;
        this.isSend = wrapper.isSend;
        this.stamp = wrapper.stamp;
    }

    /**
     * Frame layout is 3 big-endian length bytes, then the fixed byte 0x04, then the type, then the
     * payload. The length counts those two bytes plus the payload, so a 10-byte payload gives
     * length 12 and a 15-byte frame.
     */
    public static byte[] createPacket(DataWrapper wrapper) {
        int type = wrapper.type;
        byte[] bytes = wrapper.bytes;

        int _length = 2;
        if (bytes != null) {
            _length += bytes.length;
        }
        wrapper.length = _length;
        int length = _length;

        byte[] header = new byte[5];
        header[0] = (byte) (length >> 16 & 0xff);
        header[1] = (byte) (length >> 8 & 0xff);
        header[2] = (byte) (length & 0xff);
        header[3] = (byte) 0x04;
        header[4] = (byte) type;
        // Three bytes for the length prefix plus length bytes, which already includes the header's
        // last two bytes; a null payload gives a 5-byte frame.
        byte[] result = new byte[3 + length];
        System.arraycopy(header, 0, result, 0, header.length);

        if (bytes != null) {
            System.arraycopy(bytes, 0, result, 5, bytes.length);
        }
        return result;
    }

    /**
     * Expects input that starts after the length prefix, so data[0] and data[1] line up with bytes
     * 3 and 4 of createPacket's output. Returns null below 2 bytes. Exactly 2 bytes gives an empty
     * payload.
     */
    public static DataWrapper parsePacket(byte[] data) {
        if (data.length < 2) {
            return null;
        }

        DataWrapper packet = new DataWrapper();
        packet.version = data[0];
        packet.type = data[1];

        int size = data.length - 2;
        packet.length = size;
        byte[] bytes = new byte[size];
        System.arraycopy(data, 2, bytes, 0, size);
        packet.bytes = bytes;
        packet.stamp = System.currentTimeMillis();
        return packet;
    }

    /**
     * Type 64 sorts before every other type. Otherwise the larger stamp sorts first: with stamp
     * 100 against another.stamp 200, diff is 100 and the result is 1, so this wrapper sorts after.
     */
    @Override
    public int compareTo(DataWrapper another) {
        Integer mType = type;
        Integer mOtherType = another.type;
        if (mType.equals(mOtherType) && mType == 64) {
            return 0;
        } else if (mType == 64) {
            return -1;
        }else if (mOtherType == 64) {
            return 1;
        } else {
            long diff = another.stamp - stamp;
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Only type is compared, so two wrappers with different payloads or stamps are equal if their
     * types match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataWrapper that = (DataWrapper) o;

        return type == that.type;

    }

    @Override
    public int hashCode() {
        return type;
    }
}
