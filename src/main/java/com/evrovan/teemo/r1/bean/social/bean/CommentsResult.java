/*
 * Wraps a list of feed comments; the list stays null until assigned.
 */
package com.evrovan.teemo.r1.bean.social.bean;

import java.util.List;

/**
 * 获取feed list次级实体
 */
public class CommentsResult {
    public List<FeedItemBean.Comments> comments;
}
