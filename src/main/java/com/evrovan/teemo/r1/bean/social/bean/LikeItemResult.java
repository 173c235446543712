/*
 * Holds a list of likes, the like count and a liked flag.
 */
package com.evrovan.teemo.r1.bean.social.bean;

import java.util.ArrayList;

public class LikeItemResult {
    public ArrayList<FeedItemBean.Likes> likes;
    public int like_count;
    public boolean liked;
}
