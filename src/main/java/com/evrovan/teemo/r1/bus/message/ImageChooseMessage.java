/*
 * Bus message carrying a list of chosen media items; the setter logs how many.
 */
package com.evrovan.teemo.r1.bus.message;

import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.List;

public class ImageChooseMessage {
	private static final String TAG = ImageChooseMessage.class.getSimpleName();
	private List<MediaItem> items;

	public List<MediaItem> getItems() {
		return items;
	}

	public void setItems(List<MediaItem> items) {
		this.items = items;
		// A null list is logged as size 0 instead of failing; the list is stored as given, not
		// copied.
		LogUtils.d(TAG, "setItems:" + (items == null ? 0 : items.size()));
	}
}
