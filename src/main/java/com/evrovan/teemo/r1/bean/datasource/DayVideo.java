/*
 * Groups VideoItem entries under a key and a time, and can order them newest first by each item's
 * stamp.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DayVideo implements Serializable {
    private static final String TAG = DayVideo.class.getSimpleName();
    public String key;
    public long time;
    public List<VideoItem> list;

    public DayVideo() {
        list = new ArrayList<>();
    }

    /**
     * Sorts list in place and returns the same list, or null when list is null. The sort is
     * stable, so items with equal stamps keep their order. For example, stamps 5, 9, 7 become 9,
     * 7, 5.
     */
    public List<VideoItem> sortVideoList() {
        if (list != null) {
            Collections.sort(list, new MyComparator());
        }
        return list;
    }

    public static class MyComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            VideoItem e1 = (VideoItem)o1;
            VideoItem e2 = (VideoItem)o2;
            // Newest stamp first. Equal stamps return 0.
            return e1.stamp > e2.stamp ? -1 : (e1.stamp < e2.stamp ? 1 : 0);
        }
    }

}
