/*
 * Builds and shows a transparent popup beside an anchor view, offering share, like and comment
 * plus either delete or report, and returns it so the caller can dismiss it. The static
 * showFeedPopup inflates popup_feed_view and wires each action to a FeedPopDialog listener that
 * runs before the popup closes. For local feeds it greys out and disables share, like and comment
 * instead. The popup's right edge is placed 8 px left of the anchor, and its top a quarter of its
 * height above the anchor's top.
 */
package com.evrovan.teemo.r1.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;

public class FeedPopWindow extends PopupWindow{

    /**
     * The icon views are kept on the instance so the like handler can swap the like icon while the
     * popup is still open; local feeds use them to show the unavailable icons.
     */
    private ImageView shareView;
    private ImageView likeView;
    private ImageView commentView;
    /**
     * Set only for non-local feeds, through setFeedId.
     */
    private long feedId;

    /**
     * Passes focusable false to PopupWindow; showFeedPopup makes the popup focusable and
     * outside-touchable before it is shown.
     */
    public FeedPopWindow(View contentView, int width, int height){
        super(contentView, width, height, false);
    }

    private void setFeedId(long id){
        feedId = id;
    }

    /**
     * popupOwner must already be laid out on screen, because its location fixes the popup's
     * position. Only the delete or report listener that isShowDelete makes visible is reachable.
     * The share, like and comment listeners are used only when isLocal is false.
     */
    public static FeedPopWindow showFeedPopup(final Activity activity, long feedId, boolean isShowDelete, final boolean isLiked , boolean isLocal, View popupOwner, final FeedPopDialog.ShareListener shareListener, final FeedPopDialog.DeleteListener deleteListener, final FeedPopDialog.CommentListener commentListener, final FeedPopDialog.LikeListener likeListener, final FeedPopDialog.ReportListener reportListener){
        Resources resources = activity.getResources();
        final int heightdp = resources.getDimensionPixelSize(R.dimen.feed_popup_height);
        // The width is three times the feed_popup_width dimension, and the height is the
        // feed_popup_height dimension.
        final int widthdp = resources.getDimensionPixelSize(R.dimen.feed_popup_width)*3;

        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_feed_view, null);
        final  FeedPopWindow popupWindow = new FeedPopWindow(popupView, widthdp, heightdp);

        //背景色 透明
        ColorDrawable cd = new ColorDrawable(resources.getColor(R.color.transparent));
        // A background, even a transparent one, is set so that touches outside the popup can
        // dismiss it together with setOutsideTouchable below.
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setHeight(heightdp);

        final View delete = popupView.findViewById(R.id.feed_delete_text);
        final View report = popupView.findViewById(R.id.feed_report_text);
        // Delete and report are mutually exclusive: isShowDelete true shows delete, and false
        // shows report.
        delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
        report.setVisibility(isShowDelete ? View.GONE : View.VISIBLE);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.delete();
                popupWindow.dismiss();
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportListener.feedReport();
                popupWindow.dismiss();
            }
        });

        popupWindow.shareView = (ImageView) popupView.findViewById(R.id.feed_share_img);
        popupWindow.likeView = (ImageView) popupView.findViewById(R.id.feed_like_img);
        popupWindow.commentView = (ImageView) popupView.findViewById(R.id.feed_comment_img);
        final View feedShare = popupView.findViewById(R.id.feed_share);
        final View feedLike = popupView.findViewById(R.id.feed_like);
        final View feedComment = popupView.findViewById(R.id.feed_comment);
        final TextView feedShareText = (TextView) popupView.findViewById(R.id.feed_share_text);
        final TextView feedLikeText = (TextView) popupView.findViewById(R.id.feed_like_text);
        final TextView feedCommentText = (TextView) popupView.findViewById(R.id.feed_comment_text);

        // isLiked picks the label once, at creation; the label is not changed after a click.
        if(isLiked){
            feedLikeText.setText(R.string.inital_dialog_txt3);
        }else {
            feedLikeText.setText(R.string.like);
        }

        int color;
        // Local feeds get unavailable icons, grey text and non-clickable rows with no listeners,
        // so none of the three actions can fire.
        if(isLocal){
            popupWindow.shareView.setImageResource(R.drawable.ic_share_unavailable);
            popupWindow.likeView.setImageResource(R.drawable.ic_praise_unavailable);
            popupWindow.commentView.setImageResource(R.drawable.ic_review_unavailable);
            feedShare.setClickable(false);
            feedLike.setClickable(false);
            feedComment.setClickable(false);
            color = activity.getResources().getColor(R.color._999999);
        }else{
            color = activity.getResources().getColor(R.color.milk_white);

            popupWindow.setFeedId(feedId);
            feedShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareListener.share();
                    popupWindow.dismiss();
                }
            });

            feedLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeListener.feedlike();

                    // The icon flips to the opposite of isLiked; for example, a feed that was
                    // liked shows ic_praise after the click. The popup closes 300 ms later through
                    // likeView's handler, which exists because the view is attached while the
                    // popup is shown, so the new icon is visible first.
                    if(isLiked){
                        //取消
                        popupWindow.likeView.setImageResource(R.drawable.ic_praise);
                    }else{
                        //点赞
                        popupWindow.likeView.setImageResource(R.drawable.ic_praise_press);
                    }

                    popupWindow.likeView.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(popupWindow!=null)
                                popupWindow.dismiss();
                        }
                    }, 300);

                }
            });

            feedComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentListener.feedcomment();
                    popupWindow.dismiss();
                }
            });
        }
        feedShareText.setTextColor(color);
        feedLikeText.setTextColor(color);
        feedCommentText.setTextColor(color);

        int[] location = new int[2];
        popupOwner.getLocationOnScreen(location);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Example: an anchor at (600, 1000) with a popup width of 450 and height of 120 gives x =
        // 600 - 450 - 8 = 142 and y = 1000 - 30 = 970.
        int offsetY = location[1] - heightdp/4;
        popupWindow.showAtLocation(popupOwner, Gravity.NO_GRAVITY, location[0] -popupWindow.getWidth() - 8, offsetY);

        popupWindow.update();
        return popupWindow;
    }

}
