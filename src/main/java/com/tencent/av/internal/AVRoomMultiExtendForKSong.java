/*
 * Adds custom-data retrieval to the multi-user room extension. Callers create an AVCustomData and
 * pass it to fillCustomData, which hands it, together with the room from getRoom(), to a native
 * method that fills it in place. The listener interface adds a callback that delivers an
 * AVCustomData to the listener.
 */
package com.tencent.av.internal;

import com.tencent.av.sdk.AVRoomMulti;

public class AVRoomMultiExtendForKSong extends AVRoomMultiExtend {
    public static interface EventListenerForKSong extends AVRoomMulti.EventListener {
        void onRecvCustomData(AVCustomData avcustomdata);
    }

    /**
     * Mutable holder that the native call writes into. The constructor starts data at 0 and leaves
     * identifier null until it is set.
     */
    public static class AVCustomData {
        long data;
        String identifier;

        public AVCustomData()
        {
          data=0;
        }

        public long getData() {
            return data;
        }
        public void setData(long data) {
            this.data = data;
        }

        public String getIdentifier() {
            return identifier;
        }
        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }
    }
    /**
     * Returns false for a null holder without making the native call; otherwise it returns the
     * native method's result.
     */
    public boolean fillCustomData(AVCustomData customData) {
        if(customData==null)return false;
        return fillCustomData(super.getRoom(),customData);
    }
    /**
     * Implemented in native code via JNI, and package-private, so outside callers go through the
     * null-checking overload.
     */
    native boolean fillCustomData(AVRoomMulti room, AVCustomData customData);
}
