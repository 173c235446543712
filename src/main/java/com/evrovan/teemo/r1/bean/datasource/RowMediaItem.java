/*
 * Groups the MediaItem entries shown on one list row. items_list starts as an empty list rather
 * than null, so callers can add to it directly, and the flag and counter fields start at false and
 * zero.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 每行显示的数据
 */
public class RowMediaItem extends BaseSeriableBean {

    public String key;

    public long stamp;

    /**
     * 是否全部被选中
     */
    public boolean isAllSelected = false;

    /**
     * 是否应该显示日期头部
     */
    public boolean shouldShowHeader = false;

    /**
     * 当前行的media
     */
    public List<MediaItem> items_list = new ArrayList<>();

    /**
     * 同一天的行数
     */
    public int sameDayRowCount = 0;

}
