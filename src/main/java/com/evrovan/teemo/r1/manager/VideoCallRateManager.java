/*
 * Keeps one call-summary object in memory on an eagerly created shared instance.
 * readSummaryFromCache and getSummary both return that same object, and setSummary replaces it for
 * later reads.
 */
package com.evrovan.teemo.r1.manager;

import com.evrovan.teemo.r1.bean.videocall.VideoCallSummary;

/**
 * 描述:视频通话统计数据管理
 *
 */
public class VideoCallRateManager {

    private static VideoCallRateManager instance = new VideoCallRateManager();

    private VideoCallSummary summary = new VideoCallSummary();


    private VideoCallRateManager(){

    }
    public static VideoCallRateManager getInstance(){
        return instance;
    }

    public VideoCallSummary readSummaryFromCache(){
        return summary;
    }

    public void save2Cache(VideoCallSummary summary){
    }

    public void checkForSendSummary(){
    }

    public VideoCallSummary getSummary() {
        return summary;
    }

    public void setSummary(VideoCallSummary summary) {
        this.summary = summary;
    }
}
