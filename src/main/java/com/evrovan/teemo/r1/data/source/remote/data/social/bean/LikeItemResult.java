/*
 * Groups a like count, a liked flag and the list of likes.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

import java.util.ArrayList;

public class LikeItemResult {

		public int like_count;
		public boolean liked;
		public ArrayList<FeedItemBean.Likes> likes;

}
