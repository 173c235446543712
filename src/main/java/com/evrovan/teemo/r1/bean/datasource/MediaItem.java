/*
 * Carries one media entry between screens, either as Serializable or as Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. CREATOR lets
 * Android rebuild single instances and arrays from a Parcel.
 */
package com.evrovan.teemo.r1.bean.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A photo (type 1) or video (type 2) from the device's media store, with its selection state in
 * the image chooser.
 */
public class MediaItem implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public String id;
    public int type;
    /** Absolute path of the file. */
    public String url;
    public String thumbUrl;
    public String mimeType;
    /** Time taken, in milliseconds. */
    public long stamp;
    /** Video length in milliseconds. */
    public long duration;
    public int width;
    public int height;
    public boolean isChoose;
    /**
     * Starts true for new items; an item rebuilt from a parcel takes the written value instead.
     */
    public boolean isEnable = true;
    public int choosePosition;

    public MediaItem() {
    }

    /**
     * Must read the same types in the same order as writeToParcel; a field added to one and not
     * the other, or at another position, makes every later field read the wrong bytes.
     */
    protected MediaItem(Parcel in) {
        id = in.readString();
        type = in.readInt();
        url = in.readString();
        thumbUrl = in.readString();
        mimeType = in.readString();
        stamp = in.readLong();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false, matching writeToParcel.
        isChoose = in.readByte() != 0;
        isEnable = in.readByte() != 0;
        choosePosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(thumbUrl);
        dest.writeString(mimeType);
        dest.writeLong(stamp);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (isChoose ? 1 : 0));
        dest.writeByte((byte) (isEnable ? 1 : 0));
        dest.writeInt(choosePosition);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Static, so it is not part of the Serializable form; Android looks for it under this exact
     * name.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
