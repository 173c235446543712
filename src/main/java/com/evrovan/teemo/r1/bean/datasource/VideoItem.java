/*
 * Describes one video: duration, pixel size, byte size, id, timestamp, snapshot and playback URL,
 * extending BaseSeriableBean.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;

/**
 * 视频
 */

public class VideoItem extends BaseSeriableBean {

	public float duration;		//时长

	public int width;

	public int height;

	public long size;

	public long id;

	public long stamp;		//视频的时间戳
	
	public String snapshot;
	
	public String video_url;		//视频URL
	
}
