/*
 * Log filter settings; toString joins them, so level 2 gives text such as
 * level:2,date:d,modules:m.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;

public class LogPattern extends BaseSeriableBean {

	public int level;
	public String date;
	public String modules;

	@Override
	public String toString() {
		return "level:" + level + ",date:" + date + ",modules:" + modules;
	}
}
