/*
 * Describes one video: snapshot, URL, width and height, size, a float duration and a stamp.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.Serializable;

public class VideoItem implements Serializable {

    public long id;
    public String snapshot;
    public String video_url;
    public int width;
    public int height;
    public long size;
    public float duration;
    public long stamp;
}
