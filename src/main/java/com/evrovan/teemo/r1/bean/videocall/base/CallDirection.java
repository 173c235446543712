/*
 * Maps call directions to integer codes and back, with InvalideType as the fallback.
 */
package com.evrovan.teemo.r1.bean.videocall.base;

public enum CallDirection {
    InvalideType(-1),
    CallIn(1),
    CallOut(2),
    OneKeyHomeEnlarge(3),
    OneKeyHomeConvert2Video(4);
    int type;
    CallDirection(int type) {
        this.type = type;
    }

    public int getValue() {
        return type;
    }

    /**
     * Scans values() in order; an unmatched code such as 0 or 5 returns InvalideType, never null.
     */
    public static CallDirection convert2Type(int type) {
        for (CallDirection direction : CallDirection.values()) {
            if (direction.getValue() == type) {
                return direction;
            }
        }
        return InvalideType;
    }
}
