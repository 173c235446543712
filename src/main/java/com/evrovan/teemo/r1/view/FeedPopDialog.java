/*
 * Static helpers that build the feed's action dialogs on top of an Activity: a bottom retry/delete
 * sheet, a share/delete dialog, a bottom delete-only sheet, a share-target sheet and a delete
 * confirmation. Each dialog wires its rows to caller-supplied single-method listeners and closes
 * itself after the listener runs. The share sheet sends an analytics ping, stores the chosen
 * target in Constants.shareType and hands off to shareTo. shareTo fills a share card from a
 * FeedItemBean, attaches it to a caller-provided container, and after 300 ms sends it to WeChat
 * through ShareUtil or to WeiboShareActivity, then empties the container. The four dialog builders
 * do nothing once the Activity is finishing.
 */
package com.evrovan.teemo.r1.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.NetUtils;
import com.evrovan.teemo.r1.utils.ShareUtil;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.wxapi.WeiboShareActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Holds no fields; every method is static, and each dialog keeps its state only in the final
 * locals its click listeners capture.
 */
public class FeedPopDialog {

    /**
     * Bottom sheet with retry, delete and cancel rows. Retry and delete run their listener first
     * and then dismiss, while cancel uses cancel() so any cancel listener on the dialog also
     * fires. Both listeners are called without checks, so they must be non-null.
     */
    public static void showRetryDialog(final Activity activity, final RetryListener retryListener, final DeleteListener deleteListener){
        final AlertDialog dlg = new android.app.AlertDialog.Builder(activity, R.style.BottomDialog).create();
        if (!activity.isFinishing() && dlg != null){
            // show() must come before replacing the content, because AlertDialog installs its own
            // layout when it is first shown and would overwrite an earlier setContentView.
            dlg.show();
            final Window window = dlg.getWindow();
            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_retry,null);
            window.setContentView(v);
            // The view was inflated with a null parent, so it had no layout params until
            // Window.setContentView(View) supplied MATCH_PARENT ones; that is why this read is
            // non-null only after the previous line. Setting the width to widthPixels makes the
            // sheet span the full screen.
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
            v.setLayoutParams(layoutParams);

            // Gravity and the slide animation are set on the window, which anchors the sheet to
            // the bottom edge.
            dlg.getWindow().setGravity(Gravity.BOTTOM);
            dlg.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            window.findViewById(R.id.retry_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryListener.retry();
                    dlg.dismiss();
                }
            });
            window.findViewById(R.id.del_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.delete();
                    dlg.dismiss();
                }
            });
            window.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });
        }
    }

    /**
     * Plain centred dialog from dialog_feed_pop, without the bottom style or the width override.
     * Every row closes the dialog with cancel() after its listener runs. deleteListener is only
     * reachable when isShowDelete is true, because the row is GONE otherwise.
     */
    public static void showDialog(final Activity activity, boolean isShowDelete, final ShareListener shareListener, final DeleteListener deleteListener){
        final AlertDialog dlg = new android.app.AlertDialog.Builder(activity).create();
        if (!activity.isFinishing() && dlg != null){
            dlg.show();
            final Window window = dlg.getWindow();
            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_pop,null);
            window.setContentView(v);
            window.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareListener.share();
                    dlg.cancel();
                }
            });
            final View del = window.findViewById(R.id.del_layout);
            if(isShowDelete){
                del.setVisibility(View.VISIBLE);
            }else{
                del.setVisibility(View.GONE);
            }
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.delete();
                    dlg.cancel();
                }
            });
            window.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });
        }
    }
    /**
     * Reuses the dialog_feed_pop layout as a full-width bottom sheet and hides its share row,
     * leaving only delete and cancel, so no ShareListener is needed.
     */
    public static void showDeleteDialog(final Activity activity, final DeleteListener deleteListener){
        final AlertDialog dlg = new android.app.AlertDialog.Builder(activity, R.style.BottomDialog).create();
        if (!activity.isFinishing() && dlg != null){
            dlg.show();
            final Window window = dlg.getWindow();
            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_feed_pop,null);
            window.setContentView(v);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
            v.setLayoutParams(layoutParams);

            dlg.getWindow().setGravity(Gravity.BOTTOM);
            dlg.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

            window.findViewById(R.id.share_layout).setVisibility(View.GONE);
            final View del = window.findViewById(R.id.del_layout);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.delete();
                    dlg.cancel();
                }
            });
            window.findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });
        }
    }

    /**
     * Bottom sheet of share targets. bitmap, vg, api and bean are passed unchanged to shareTo for
     * whichever target is chosen, and api must be non-null because each WeChat row queries it.
     */
    public static void showShareDialog(final Activity activity, String page, final Bitmap bitmap, final ViewGroup vg, final IWXAPI api, final FeedItemBean bean,final DeleteListener deleteListener){
        android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(activity, R.style.BottomDialog).create();
        if (!activity.isFinishing() && dlg != null){
            dlg.show();
            // pop is a final copy of dlg so the anonymous listeners below can capture it.
            final android.app.AlertDialog pop = dlg;
            final Window window = dlg.getWindow();
            // setLayout runs before setContentView(int), so the window width matches the parent
            // while its height follows the sharechoicepopup content.
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            window.setContentView(R.layout.sharechoicepopup);
            window.setGravity(Gravity.BOTTOM);
            RelativeLayout wxpengyouquan = (RelativeLayout) window.findViewById(R.id.wxpyqlayout);
            wxpengyouquan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each target first sends a tracking ping, then checks that WeChat is
                    // installed. If it is not, a toast is shown and nothing is shared, but the
                    // sheet still closes. Type 2 is both written to Constants.shareType and passed
                    // to shareTo.
                    TraceManager.getInstance().sendPing("moments", "click", "momentssharewxmoments");
                    if(api.isWXAppInstalled()){
                        Constants.shareType = 2;
                        shareTo(activity,bitmap,vg,2,api,bean);
                    }else {
                        ViewUtils.showToast(R.string.noinstalledweixin);
                    }
                    pop.cancel();
                }
            });

            RelativeLayout wxhaoyou = (RelativeLayout)window.findViewById(R.id.wxhylayout);
            wxhaoyou.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same flow as the row above, with type 0.
                    TraceManager.getInstance().sendPing("moments", "click", "momentssharewxfriends");
                    if(api.isWXAppInstalled()){
                        Constants.shareType = 0;
                        shareTo(activity,bitmap,vg,0,api,bean);
                    }else {
                        ViewUtils.showToast(R.string.noinstalledweixin);
                    }
                    pop.cancel();
                }
            });

            RelativeLayout sinablog = (RelativeLayout)window.findViewById(R.id.sinabloglayout);
            sinablog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the WeChat rows, this row makes no install check. Type 1 is the value
                    // that shareTo and shareVideoTo route to WeiboShareActivity instead of
                    // ShareUtil.
                    TraceManager.getInstance().sendPing("moments", "click", "momentsshareweibo");
                    Constants.shareType = 1;
                    shareTo(activity,bitmap,vg,1,api,bean);
                    pop.cancel();
                }
            });

            RelativeLayout cancel = (RelativeLayout)window.findViewById(R.id.cancellayout);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pop.cancel();
                }
            });

            // The delete row starts hidden. Its click opens showDeleteConfirmDialog and closes
            // this sheet, so the delete itself waits for that confirmation.
            RelativeLayout del = (RelativeLayout) window.findViewById(R.id.dellayout);
            del.setVisibility(View.GONE);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmDialog(activity, deleteListener);
                    pop.cancel();
                }
            });

        }
    }

    /**
     * Two-button confirmation through CommonDialog. Only the confirm callback calls
     * deleteListener.delete(); the cancel callback is empty, so cancelling never deletes.
     */
    public static void showDeleteConfirmDialog(final Activity activity, final DeleteListener deleteListener){
        CommonDialog.showTwoBtnDialog(activity, "确定删除吗？", "确定", "取消", new CommonDialog.Callback() {
            @Override
            public void ok() {
                deleteListener.delete();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Without a network connection, only a netfail toast is shown and nothing is inflated or
     * attached. Feeds whose getFeed_type() is 3 go to shareVideoTo, and every other type gets the
     * view_feed_share card built here. feedItemBean and its user must be non-null, since their
     * fields are read directly.
     */
    private static void shareTo(final Activity activity, final Bitmap bitmap, final ViewGroup vg, final int type, final IWXAPI api, final FeedItemBean feedItemBean){
        if(NetUtils.hasNet()){
            if(feedItemBean.getFeed_type() == 3){
                shareVideoTo(activity,bitmap,vg,type,api,feedItemBean);
            }else{
                final ScrollView view = (ScrollView)LayoutInflater.from(activity).inflate(R.layout.view_feed_share,null);
                SimpleDraweeView mIcon = (SimpleDraweeView) view.findViewById(R.id.feed_head_icon);
                TextView mName = (TextView) view.findViewById(R.id.feed_head_top_tv);
                TextView mTime = (TextView) view.findViewById(R.id.feed_head_bottom_tv);
                TextView mText = (TextView) view.findViewById(R.id.feed_text);
                ImageView mTagImage = (ImageView) view.findViewById(R.id.feed_image);

                // The header gets the name chosen by FeedDataView.getString from the role name,
                // name and user id, plus a formatted creation time and the 100-size icon.
                mName.setText(FeedDataView.getString(feedItemBean.user.role_name,feedItemBean.user.name,feedItemBean.user.user_id));
                mTime.setText(TimestampUtils.getTimeString(feedItemBean.create_time));
                SimpleDraweeViewUtils.show(mIcon, feedItemBean.user.get100Icon());
                // An empty description leaves whatever text the layout declares for feed_text.
                if(!TextUtils.isEmpty(feedItemBean.getDesc())){
                    mText.setText(feedItemBean.getDesc());
                }
                mTagImage.setImageBitmap(bitmap);
                // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height. The card must sit
                // inside vg and be laid out before the delayed step hands it to the sharers.
                vg.addView(view,-1,-2);
                view.requestLayout();

                // Handler() binds to the calling thread's Looper, here the main thread that ran
                // the click. The runnable therefore runs on the UI thread 300 ms later, after the
                // layout request has had time to be processed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Type 1 opens WeiboShareActivity with fixed text, adding the bean and the
                        // photos flag only when there is more than one image. Other types go to
                        // WeChat: an imgList of size 3 uses shareWXMuti with the bean, while a
                        // size of 1 or a null list uses shareWX with the card view only.
                        if(type == 1){
                            Intent intent = new Intent();
                            intent.setClass(activity, WeiboShareActivity.class);
                            intent.putExtra("content", "用照片记录宝贝成长，与家人一起共享，分享自 @示例账号");
                            intent.putExtra("type", type);
                            if(feedItemBean.imgList != null && feedItemBean.imgList.size() > 1){
                                intent.putExtra("photos", 1);
                                intent.putExtra("Feed",feedItemBean);
                            }
                            activity.startActivity(intent);
                        }else{
                            if(feedItemBean.imgList != null && feedItemBean.imgList.size() > 1){
                                ShareUtil.getInstance().shareWXMuti(api,view,activity,type,feedItemBean);
                            }else{
                                ShareUtil.getInstance().shareWX(api,view,activity,type);
                            }
                        }
                        // removeAllViews clears every child of vg, not only this card, so vg must
                        // be a container that holds nothing else.
                        vg.removeAllViews();
                    }
                },300);
            }
        }else{
            Toast.makeText(activity,R.string.netfail,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same card-and-delay flow as shareTo, but with the feed_video_share layout, where the bitmap
     * goes into feed_add_lay.
     */
    private static void shareVideoTo(final Activity activity,final Bitmap bitmap, final ViewGroup vg, final int type, final IWXAPI api, final FeedItemBean feedItemBean){
        if(NetUtils.hasNet()){
            final ScrollView view = (ScrollView)LayoutInflater.from(activity).inflate(R.layout.feed_video_share,null);
            SimpleDraweeView mIcon = (SimpleDraweeView) view.findViewById(R.id.feed_head_icon);
            TextView mName = (TextView) view.findViewById(R.id.feed_head_top_tv);
            TextView mTime = (TextView) view.findViewById(R.id.feed_head_bottom_tv);
            TextView mText = (TextView) view.findViewById(R.id.feed_text);
            ImageView mTagImage = (ImageView) view.findViewById(R.id.feed_add_lay);

            mName.setText(FeedDataView.getString(feedItemBean.user.role_name,feedItemBean.user.name,feedItemBean.user.user_id));
            mTime.setText(TimestampUtils.getTimeString(feedItemBean.create_time));
            SimpleDraweeViewUtils.show(mIcon, feedItemBean.user.get100Icon());
            if(!TextUtils.isEmpty(feedItemBean.getDesc())){
                mText.setText(feedItemBean.getDesc());
            }
            mTagImage.setImageBitmap(bitmap);
            vg.addView(view,-1,-2);
            view.requestLayout();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Weibo always receives the bean with photos set to 1 and no content text.
                    // WeChat always goes through shareWXMuti with the bean, whatever the image
                    // count.
                    if(type == 1){
                        Intent intent = new Intent();
                        intent.setClass(activity, WeiboShareActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("photos", 1);
                        intent.putExtra("Feed",feedItemBean);
                        activity.startActivity(intent);
                    }else{
                        ShareUtil.getInstance().shareWXMuti(api,view,activity,type,feedItemBean);
                    }
                    vg.removeAllViews();
                }
            },300);
        }else{
            Toast.makeText(activity,R.string.netfail, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Single-method callbacks. LikeListener, CommentListener and ReportListener are used by
     * FeedPopWindow, while ShareListener and DeleteListener serve both it and the dialogs here.
     */
    public interface LikeListener{
        void feedlike();
    }
    public interface CommentListener{
        void feedcomment();
    }
    public interface ReportListener{
        void feedReport();
    }
    public interface ShareListener{
        void share();
    }
    public interface DeleteListener{
        void delete();
    }

    /**
     * Called by the retry row of showRetryDialog just before that sheet is dismissed.
     */
    public interface RetryListener{
        void retry();
    }
}
