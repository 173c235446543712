/*
 * Serializable publish entry identified by key, holding media items, a location, a description and
 * a stamp.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;

import java.util.ArrayList;
import java.util.List;

public class PublishDayMediaItems extends BaseSeriableBean {

    public String key;
    public List<MediaItem> media_list = new ArrayList<MediaItem>();//本列表项包含的媒体文件
    public static final int PublishImage = 1;
    public static final int PublishVideo = 3;
    /**
     * Compare against the PublishImage and PublishVideo constants rather than raw numbers; no
     * constant is declared for 2.
     */
    public int publishType = PublishImage; //默认是1-->图片上传  3-->视频上传
    public String location; //位于某个地点
    public String desc;//描述内容

    public long stamp;

}
