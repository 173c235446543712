/*
 * Holds a video upload reply: an id, next_index, and an info object whose duration, size and
 * dimensions are all strings.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

public class VideoUploadResult {
    public String id;
    public int next_index;
    public VideoUploadInfo info;

    public class VideoUploadInfo {
        public String duration;
        public String height;
        public String size;
        public String snapshot;
        public String video_url;
        public String width;
    }
}
