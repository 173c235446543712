/*
 * Wraps a list of DayVideo entries under the field name videos.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.util.List;

public class VideoResult {
	
	public List<DayVideo> videos;
}
