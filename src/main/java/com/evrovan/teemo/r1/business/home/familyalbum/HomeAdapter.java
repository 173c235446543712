/*
 * Turns a list of feed items into the flat row sequence of a ListView, where each feed spans one
 * or more rows. computeCount walks the list once, storing on each feed bean its half-open row
 * range from startPosition to endPosition and adding up the total row count. getFeedItem and the
 * static getItemViewType then map any row back to its feed and to one of seven row kinds, and
 * getView builds or reuses the matching FeedDataView row and binds it. The ranges live on the
 * shared beans, so after the list changes they are only correct once a notify method has
 * recomputed them.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.view.FeedDataView;

import java.util.Iterator;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_LIKE = 2;
    public static final int TYPE_COMMENT = 3;
    public static final int TYPE_LINE = 4;
    public static final int TYPE_LIKE_TOP = 5;
    public static final int TYPE_FIND_PIC = 6;

    /**
     * Total rows across all feeds, refreshed only by computeCount.
     */
    private int count = 0;
    private Context mContext;
    private List<FeedItemBean> mList;
    private FeedDataView.CommmentListener mListener;

    public HomeAdapter(Context context, List<FeedItemBean> list, FeedDataView.CommmentListener listener) {
        mContext = context;
        mList = list;
        // computeCount runs here so getCount is already right before the list is first drawn;
        // mList keeps the caller's list reference.
        computeCount();
        mListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Seven, one per TYPE_ constant from 0 to 6; every value getItemViewType returns must fall
        // in that range.
        return 7;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        FeedItemBean itemBean = getFeedItem(position);
        return HomeAdapter.getItemViewType(itemBean, position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedItemBean itemBean = getFeedItem(position);
        int type = HomeAdapter.getItemViewType(itemBean, position);
        // A new row view is built only when none is offered for reuse; ListView only reuses a view
        // for a row of the same view type, so the casts below match.
        if (convertView == null) {
            switch (type) {
                case TYPE_HEAD:
                    convertView = new FeedDataView.HeadView(mContext, mListener);
                    break;
                case TYPE_IMAGE:
                    convertView = new FeedDataView.TagImageView(mContext, mListener);
                    break;
                case TYPE_LIKE:
                    convertView = new FeedDataView.LikeView(mContext, mListener);
                    break;
                case TYPE_COMMENT:
                    convertView = new FeedDataView.CommentView(mContext, mListener);
                    break;
                case TYPE_LINE:
                    convertView = new FeedDataView.LineView(mContext);
                    break;
                case TYPE_LIKE_TOP:
                    convertView = new FeedDataView.LikeTopView(mContext);
                    break;
                case TYPE_FIND_PIC:
                    convertView = new FeedDataView.FindPicView(mContext, mListener);
                    break;
                default:
                    break;
            }
        } else {
            // A reused view first drops its old binding before the new feed is bound below.
            switch (type) {
                case TYPE_HEAD:
                    ((FeedDataView.HeadView) convertView).unbindModel();
                    break;
                case TYPE_IMAGE:
                    ((FeedDataView.TagImageView) convertView).unbindModel();
                    break;
                case TYPE_LIKE:
                    ((FeedDataView.LikeView) convertView).unbindModel();
                    break;
                case TYPE_COMMENT:
                    ((FeedDataView.CommentView) convertView).unbindModel();
                    break;
                case TYPE_LINE:
                    ((FeedDataView.LineView) convertView).unbindModel();
                    break;
                case TYPE_LIKE_TOP:
                    ((FeedDataView.LikeTopView) convertView).unbindModel();
                    break;
                case TYPE_FIND_PIC:
                    ((FeedDataView.FindPicView) convertView).unbindModel();
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case TYPE_HEAD:
                ((FeedDataView.HeadView) convertView).bindModel(mList, itemBean, mList.indexOf(itemBean));
                break;
            case TYPE_IMAGE:
                ((FeedDataView.TagImageView) convertView).bindModel(itemBean);
                break;
            case TYPE_LIKE:
                ((FeedDataView.LikeView) convertView).bindModel(position, itemBean);
                break;
            case TYPE_COMMENT:
                ((FeedDataView.CommentView) convertView).bindModel(position, itemBean, itemBean.comments.get(position - (itemBean.startPosition + 4)));
                break;
            case TYPE_LINE:
                ((FeedDataView.LineView) convertView).bindModel(position);
                break;
            case TYPE_LIKE_TOP:
                ((FeedDataView.LikeTopView) convertView).bindModel(itemBean);
                break;
            case TYPE_FIND_PIC:
                ((FeedDataView.FindPicView) convertView).bindModel(itemBean);
                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Ranges and count are recomputed before the super call so that views refreshed by the
        // notification read the new count.
        computeCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        computeCount();
        super.notifyDataSetInvalidated();
    }

    /**
     * Linear scan for the feed whose range holds the row; it returns null when no feed covers it,
     * such as a row at or past count.
     */
    private FeedItemBean getFeedItem(int position) {
        FeedItemBean feedItemBean = null;
        for (FeedItemBean feed : mList) {
            if (position >= feed.startPosition && position < feed.endPosition) {
                feedItemBean = feed;
                break;
            }
        }

        return feedItemBean;
    }

    /**
     * Assigns consecutive ranges in list order. Example: feeds of 7, 1 and 5 rows get 0 to 7, 7 to
     * 8 and 8 to 13, and count becomes 13.
     */
    private void computeCount() {
        count = 0;
        for (FeedItemBean feed : mList) {
            feed.startPosition = count;
            count += getCount(feed);
            feed.endPosition = count;
        }
    }

    /**
     * Rows a feed takes: 0 for null, 1 when view_type is 1, otherwise head, image, like top, like
     * and line plus one row per comment.
     */
    public static int getCount(FeedItemBean feed) {
        if (feed == null) {
            return 0;
        } else if (feed.view_type == 1) {
            return 1;
        } else {
            return 5 + feed.getComments().size();
        }
    }

    /**
     * A view_type 1 feed is always its single find-pic row. Otherwise offsets 0 to 3 are fixed,
     * the last offset is the line, and anything between them is a comment. With no comments the
     * feed has 5 rows, so offset 4 is the line row.
     */
    public static int getItemViewType(FeedItemBean feed, int position) {
        if (feed.view_type == 1) {
            return TYPE_FIND_PIC;
        } else {
            int typePosition = position - feed.startPosition;
            if (typePosition == 0) {
                return TYPE_HEAD;
            } else if (typePosition == 1) {
                return TYPE_IMAGE;
            } else if (typePosition == 2) {
                return TYPE_LIKE_TOP;
            } else if (typePosition == 3) {
                return TYPE_LIKE;
            } else if (typePosition == feed.endPosition - feed.startPosition - 1) {
                return TYPE_LINE;
            } else {
                return TYPE_COMMENT;
            }
        }
    }

}
