/*
 * Holds an upload response: an id, a next_index value, and video details whose numeric-looking
 * fields are all kept as strings.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class VideoUploadResult {
    public String id;
    public VideoUploadInfo info;
    public int next_index;

    public class VideoUploadInfo {
        public String snapshot;
        public String height;
        public String width;
        public String video_url;
        public String duration;
        public String size;
    }
}
