/*
 * Holds a list of VideoItem entries, starting as an empty ArrayList so a new instance never has a
 * null list.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;

import java.util.ArrayList;
import java.util.List;

public class AutoRecordVideos extends BaseSeriableBean {

    public List<VideoItem> videos = new ArrayList<>();

}
