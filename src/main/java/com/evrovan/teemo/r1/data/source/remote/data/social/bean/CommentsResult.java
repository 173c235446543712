/*
 * Wraps a list of FeedItemBean.Comments entries returned together.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.bean;

import java.util.List;

public class CommentsResult {

	public List<FeedItemBean.Comments> comments;

}
