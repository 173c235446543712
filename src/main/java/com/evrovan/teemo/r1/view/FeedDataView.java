/*
 * Builds and binds the row views of a family feed list: image grids, comment lines, liker names,
 * per-feed headers, a photo-discovery prompt, separators and a like indicator. It also holds
 * shared helpers that pick image URLs, resolve display names, make clickable name spans and open
 * the gallery, video, big-image and profile screens. Each nested view inflates its layout once in
 * init, is filled by bindModel and cleared by unbindModel. User actions go back through the
 * CommmentListener given to the listener-taking constructors. setImageView is the common path from
 * a feed's image entries to SimpleDraweeView cells, and name taps all end in jumpProfile, which
 * looks the member up in R1UserManager.
 */
package com.evrovan.teemo.r1.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.business.home.familyalbum.GalleryViewActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.ShowBigImgActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.business.home.mine.baby.BabyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.videoplay.VideoActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.ImageUtil;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FeedDataView {

    /**
     * Log tag used by setImageView's video branch and by HeadView.bindModel.
     */
    public static final String TAG = FeedDataView.class.getSimpleName();
    /**
     * Shared image-loader options: memory and disk caching, the default photo as placeholder for
     * empty, loading and failed loads, no scaling, and RGB_565, which stores 2 bytes per pixel
     * instead of 4 for ARGB_8888.
     */
    public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.default_photo)
            .showImageOnLoading(R.drawable.default_photo)
            .showImageOnFail(R.drawable.default_photo)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * Callbacks the views fire: comment from CommentView, onFeedAdd from setImageView for
     * feed_type 2, onFeedPic and onFeedDel from FindPicView, pop, onFeedDelete and onFeedReport
     * from TagImageView, and retry from HeadView.
     */
    public interface CommmentListener {
        /**
         * position is the value last bound into the CommentView, height its laid-out pixel height
         * at click time, and item the tapped comment.
         */
        void comment(int position, int height, FeedItemBean mFeed, FeedItemBean.Comments item);
        void like(FeedItemBean mFeed);
        void onFeedAdd();
        void onFeedPic(FeedItemBean mFeed);
        void onFeedDel(FeedItemBean mFeed);
        void onFeedDelete(FeedItemBean mFeed);
        void onFeedReport(FeedItemBean mFeed);
        void pop(FeedItemBean mFeed, View v, Bitmap bitmap);
        void retry(FeedItemBean mFeed);
    }

    /**
     * Picks one URL from a Photos record. Each method tries the three size fields in its own order
     * and takes the first non-empty one. It then URL-decodes that value, and returns null when all
     * three are empty.
     */
    public static class ImagePolicy {
        public static String getUrl(FeedItemBean.Photos photos) {
            String url = null;
            if(!TextUtils.isEmpty(photos.large)) {
                url = photos.large;
            } else if(!TextUtils.isEmpty(photos.small)) {
                url = photos.small;
            } else if(!TextUtils.isEmpty(photos.tiny)) {
                url = photos.tiny;
            }
            // Decoding turns percent escapes back into characters, e.g. "a%20b.jpg" becomes "a
            // b.jpg"; a '+' also becomes a space.
            if(!TextUtils.isEmpty(url)) {
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this path keeps the
                    // undecoded URL only in theory.
                    e.printStackTrace();
                }
            }
            return url;
        }
        /**
         * Same as getUrl but small comes before large; setImageView uses it for feeds with three
         * or more images, where cells are smaller.
         */
        public static String getSmallUrl(FeedItemBean.Photos photos) {
            String url = null;
            if(!TextUtils.isEmpty(photos.small)) {
                url = photos.small;
            } else if(!TextUtils.isEmpty(photos.large)) {
                url = photos.large;
            } else if(!TextUtils.isEmpty(photos.tiny)) {
                url = photos.tiny;
            }
            if(!TextUtils.isEmpty(url)) {
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return url;
        }
    }

    /**
     * Fills one grid cell. value is the cell's height-to-width ratio, width the cell width in
     * pixels, and num the image's index in the feed, later passed as the gallery start position.
     * Returns with nothing changed when the view, the feed or the image is null.
     */
    public static void setImageView(SimpleDraweeView imageView, final FeedItemBean.Imgs img, boolean isLocal, double value, final int num, final FeedItemBean mFeed, final CommmentListener listener, final int width) {
        if(imageView == null) {
            return;
        }
        if(mFeed == null || img == null) {
            return;
        }
        String url = null;
        // Pixel height for local decoding, e.g. width 300 and value 0.75 give 225.
        int height = (int) (width * value);
        // URL choice: a local file path when the feed is local and has one. Otherwise the
        // small-first URL for three or more images, or the large-first URL for one or two.
        if(isLocal && !TextUtils.isEmpty(img.localPath)) {
            url = "file://" + img.localPath;
        } else if(mFeed.getImgList() != null && mFeed.getImgList().size() >= 3) {
            url = ImagePolicy.getSmallUrl(img.photos);
        } else {
            url = ImagePolicy.getUrl(img.photos);
        }
        // The drawee ratio is width over height, the inverse of value: value 0.75 gives about
        // 1.333, a landscape 4:3 cell.
        float aspectRatio = (float) (1.0 / value);
        imageView.setAspectRatio(aspectRatio);
        // With an empty URL nothing is set, so a reused view keeps the image it showed last.
        if(!TextUtils.isEmpty(url)) {
            // Local files go through showCompressedImage with the cell's width and height; remote
            // images are shown by URL alone.
            if(isLocal) {
                Uri uri = Uri.parse(url);
                SimpleDraweeViewUtils.showCompressedImage(imageView, uri, width, height);
            } else {
                SimpleDraweeViewUtils.show(imageView, url);
            }
        }
        // Click behaviour depends on feed_type: 2 reports onFeedAdd, 1 opens the photo gallery,
        // and 3 plays the video.
        if(mFeed.feed_type == 2) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    NBSEventTraceEngine.onClickEventEnter(v,this);
                    // Only image ids 3 and 4 react, and both fire the same callback; other ids
                    // ignore the tap.
                    if (img.id == 3) {
                        if (listener != null) {
                            listener.onFeedAdd();
                        }
                    } else if (img.id == 4) {
                        if (listener != null) {
                            listener.onFeedAdd();
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if(mFeed.feed_type == 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v,this);
                    TraceManager.getInstance().sendPing("moments", "click", "momentsbrowsephoto");
                    // The gallery gets every image of the feed, not only the nine shown in the
                    // grid. Each item uses the local path when set, otherwise the large-first
                    // remote URL.
                    if(mFeed != null && mFeed.getImgList() != null && mFeed.getImgList().size() > 0) {
                        ArrayList<ImageItem> urls = new ArrayList<ImageItem>();
                        for(int i = 0; i < mFeed.getImgList().size(); ++i) {
                            ImageItem item = new ImageItem();
                            if(!TextUtils.isEmpty(mFeed.getImgList().get(i).localPath)) {
                                item.imagePath = mFeed.getImgList().get(i).localPath;
                            } else {
                                item.imagePath = ImagePolicy.getUrl(mFeed.getImgList().get(i).photos);
                            }
                            urls.add(item);
                        }
                        // These extra names and values are what GalleryViewActivity receives;
                        // CurrentPosition is the tapped cell's index, so the gallery opens at that
                        // image.
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(), GalleryViewActivity.class);
                        intent.putExtra("ImageFrom", 3);
                        intent.putExtra("CurrentPosition", num);
                        intent.putExtra("Paths", urls);
                        intent.putExtra("ShowPoint", false);
                        v.getContext().startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if(mFeed.feed_type == 3) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v,this);
                    TraceManager.getInstance().sendPing("moments", "click", "momentsbrowsevideo");
                    // The video source is resolved in order: the feed's own local file if it
                    // exists, then a cached copy at SAVEVIDEOPATH plus feed id plus ".mp4", then
                    // the remote video_url. isLocalVideo is true only for the first two.
                    String videoPath = "";
                    boolean isLocalVideo = false;
                    // Reads only the first image entry, so a type 3 feed needs at least one entry
                    // in its image list or get(0) throws.
                    if(!Utils.isEmpty(mFeed.getImgList().get(0).video_local) && new File(mFeed.getImgList().get(0).video_local).exists()) {
                        videoPath = mFeed.getImgList().get(0).video_local;
                        isLocalVideo = true;
                        LogUtils.d(TAG, "videoId:" + mFeed.getId() + ",feedType:" + mFeed.type + ",videoPath - video_local:" + videoPath);
                    } else {
                        // e.g. feed id 42 gives SAVEVIDEOPATH + "42.mp4".
                        String toSavePath = Constants.SAVEVIDEOPATH + mFeed.getId() + ".mp4";
                        if(new File(toSavePath).exists()) {
                            videoPath = toSavePath;
                            isLocalVideo = true;
                            LogUtils.d(TAG, "videoId:" + mFeed.getId() + ",feedType:" + mFeed.type + ",videoPath - Constants.SAVEVIDEOPAT:" + videoPath);
                        } else {
                            videoPath = mFeed.getImgList().get(0).video_url;
                            isLocalVideo = false;
                            LogUtils.d(TAG, "videoId:" + mFeed.getId() + ",feedType:" + mFeed.type + ",videoPath - video_url:" + videoPath);
                        }
                    }
                    // A blank path means no local file and no remote URL; a toast is shown instead
                    // of opening the player.
                    if(!StringUtils.isBlank(videoPath)) {
                        Uri uri = Uri.parse(videoPath);
                        Intent intent = new Intent(v.getContext(), VideoActivity.class);
                        intent.putExtra("from", "familyalbum");
                        // The cache path is passed whichever source was chosen, alongside the
                        // chosen URI as the intent data.
                        String toSavePath = Constants.SAVEVIDEOPATH + mFeed.getId() + ".mp4";
                        intent.putExtra("toSavePath", toSavePath);
                        intent.putExtra("isLocalVideo", isLocalVideo);
                        intent.setData(uri);
                        v.getContext().startActivity(intent);
                    } else {
                        ViewUtils.showToast("视频丢失了~");
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * Display name for a user. When R1UserManager knows the id, the member's show name wins;
     * otherwise the name from the feed data is returned. The id becomes a string by concatenation,
     * e.g. 1001 becomes "1001".
     */
    public static String getString(String roleName, String userName, long userID) {
        Member member = R1UserManager.getInstance().findMemberById(""+userID);
        if (member != null) {
            return member.getShowName();
        } else {
            return userName;
        }
    }

    /**
     * Appends text and spans exactly the new range. start is read before the append, e.g. "ab"
     * plus "cd" spans 2 to 4. Returns the same builder so calls can chain.
     */
    public static SpannableStringBuilder append(SpannableStringBuilder ssb, CharSequence charSequence, Object o, int flag) {
        int start = ssb.length();
        ssb.append(charSequence);
        ssb.setSpan(o, start, ssb.length(), flag);
        return ssb;
    }

    /**
     * Clickable user name inside comment text. It draws in opaque blue without underline and opens
     * the user's profile on tap. The private constructor limits creation to FeedDataView. Its
     * onClick(View) satisfies both ClickableSpan and View.OnClickListener.
     */
    @NBSInstrumented
    public static class StyleClickSpan extends ClickableSpan implements View.OnClickListener {
        private long id;
        private StyleClickSpan(long userid, String str) {
            this.id = userid;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // 0xff4d90fc is ARGB with alpha 0xff, fully opaque.
            ds.setColor(0xff4d90fc);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            NBSEventTraceEngine.onClickEventEnter(widget,this);
            // Span taps only arrive because CommentView.bindModel installs LinkMovementMethod on
            // the text view.
            jumpProfile(widget.getContext(), String.valueOf(id));
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Prompt that previews up to three local thumbnails, with an upload button, a close button and
     * a tappable area. Clicks report through mListener, which only the (Context, CommmentListener)
     * constructor assigns.
     */
    @NBSInstrumented
    public static class FindPicView extends RelativeLayout implements View.OnClickListener {
        private ImageView img_1;
        private ImageView img_2;
        private ImageView img_3;
        private TextView upload;
        private ImageView close;
        private LinearLayout mLay;
        private FeedItemBean mFeed;
        private CommmentListener mListener;

        /**
         * init inflates and finds views before the listener is stored; init never reads mListener.
         */
        public FindPicView(Context context, CommmentListener listener) {
            super(context);
            init(context);
            mListener = listener;
        }

        public FindPicView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public FindPicView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_find_pic_view, this);
            img_1 = (ImageView)findViewById(R.id.find_img_1);
            img_2 = (ImageView)findViewById(R.id.find_img_2);
            img_3 = (ImageView)findViewById(R.id.find_img_3);
            upload = (TextView)findViewById(R.id.find_img_upload);
            close = (ImageView)findViewById(R.id.find_img_close);
            mLay = (LinearLayout)findViewById(R.id.find_pic_lay);
        }

        /**
         * Shows up to three thumbnails from the feed's items. When items is null or empty,
         * visibilities are left as they were. The click listeners are attached in every case.
         */
        public void bindModel(FeedItemBean feedItemBean) {
            this.mFeed = feedItemBean;
            if(feedItemBean.items != null && feedItemBean.items.size() > 0) {
                int count = feedItemBean.items.size();
                if(count > 0) {
                    img_1.setVisibility(VISIBLE);
                    loadImage(feedItemBean.items.get(0).thumbnailPath, img_1);
                } else {
                    img_1.setVisibility(GONE);
                }
                if(count > 1) {
                    img_2.setVisibility(VISIBLE);
                    loadImage(feedItemBean.items.get(1).thumbnailPath, img_2);
                } else {
                    img_2.setVisibility(GONE);
                }
                // The third thumbnail needs more than 480 px of width. A 720 px layout with three
                // items shows all three, while 480 px, or 0 before the first layout pass, hides
                // it.
                if(count > 2 && mLay.getWidth() > 480) {
                    img_3.setVisibility(VISIBLE);
                    loadImage(feedItemBean.items.get(2).thumbnailPath, img_3);
                } else {
                    img_3.setVisibility(GONE);
                }
            }
            upload.setOnClickListener(this);
            close.setOnClickListener(this);
            mLay.setOnClickListener(this);
        }

        private void loadImage(final String url, ImageView imageView) {
            // On the first bind the tag is null, so the image always loads.
            if(imageView.getTag() == null || !imageView.getTag().toString().equals(url)) {
                imageView.setTag(url);
                ImageLoader.getInstance().displayImage("file://" + url, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Rotation comes from the file's orientation data. A positive degree shows
                        // a rotated copy, and 0 shows the bitmap as loaded.
                        int degree = ImageUtil.readPictureDegree(url);
                        if(degree > 0) {
                            Bitmap bitmap = ImageUtil.rotaingImageView(degree, loadedImage);
                            ((ImageView)view).setImageBitmap(bitmap);
                        } else {
                            ((ImageView)view).setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }

        /**
         * Only the feed reference is dropped; thumbnails and their path tags stay, so a rebind
         * with the same paths does not reload.
         */
        public void unbindModel() {
            mFeed = null;
        }

        /**
         * The layout and the upload button share one action, a ping plus onFeedPic, while close
         * reports onFeedDel. mFeed is passed as is, including null after unbindModel.
         */
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v,this);
            switch (v.getId()) {
                case R.id.find_pic_lay:
                case R.id.find_img_upload:
                    TraceManager.getInstance().sendPing("moments", "click", "momentsfindnewpic");
                    mListener.onFeedPic(mFeed);
                    break;
                case R.id.find_img_close:
                    mListener.onFeedDel(mFeed);
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * One comment line, "name reply-separator name: text", with clickable names. Tapping the row
     * reports the comment through CommmentListener.comment.
     */
    @NBSInstrumented
    public static class CommentView extends RelativeLayout implements View.OnClickListener {
        private TextView topTextView;
        private View lay;
        private ImageView mLine;
        private int position;
        private FeedItemBean mFeed;
        private CommmentListener mListener;

        public CommentView(Context context, CommmentListener listener) {
            super(context);
            init(context);
            mListener = listener;
        }

        public CommentView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_comment_view, this);
            topTextView = (TextView)findViewById(R.id.feed_comment_top_tv);
            mLine = (ImageView)findViewById(R.id.comment_line);
            lay = findViewById(R.id.feed_comment_lay);
        }

        /**
         * Builds the line from the optional author and reply target. With author "Mom", target
         * "Dad" and text "hi", it reads "Mom 回复 Dad: hi" with two name spans. With neither name,
         * the text starts with ": ".
         */
        public void bindModel(int position, FeedItemBean mFeed, FeedItemBean.Comments item) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if(item.user != null && !TextUtils.isEmpty(item.user.name)) {
                // The span keeps the user_id for navigation. The visible text comes from
                // getString, so a known member's show name replaces the raw name.
                StyleClickSpan clickSpan = new StyleClickSpan(item.user.user_id, item.user.name);
                append(ssb, getString(item.user.role_name, item.user.name, item.user.user_id), clickSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(item.reply_to != null && !TextUtils.isEmpty(item.reply_to.name)) {
                ssb.append(" 回复 ");
                StyleClickSpan clickSpan = new StyleClickSpan(item.reply_to.user_id, item.reply_to.name);
                append(ssb, getString(item.reply_to.role_name, item.reply_to.name, item.reply_to.user_id), clickSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ssb.append(": ");
            ssb.append(item.comment);
            this.mFeed = mFeed;
            topTextView.setText(ssb);
            // LinkMovementMethod routes touches on the text to its ClickableSpans; without it the
            // name spans would not react.
            topTextView.setMovementMethod(LinkMovementMethod.getInstance());
            topTextView.setOnClickListener(this);
            this.position = position;
            // The comment travels in the row's tag, so onClick reads back the comment that was
            // bound here.
            lay.setTag(item);
            lay.setOnClickListener(this);
            // The first comment is detected by identity (==), not equals. Only it gets 8 dp top
            // padding, and it shows the line only when the feed has likes. Later comments get no
            // top padding and no line.
            ArrayList<FeedItemBean.Comments> comms = mFeed.getComments();
            if(comms != null && comms.size() > 0 && comms.get(0) == item) {
                topTextView.setPadding(0, DensityUtils.dip2px(8), 0, DensityUtils.dip2px(8));
                if(mFeed.like_count == 0) {
                    mLine.setVisibility(GONE);
                    lay.setBackgroundResource(R.drawable.selector_comment_bg);
                } else {
                    mLine.setVisibility(VISIBLE);
                    lay.setBackgroundResource(R.drawable.selector_comment_bg);
                }
            } else {
                topTextView.setPadding(0, DensityUtils.dip2px(0), 0, DensityUtils.dip2px(8));
                mLine.setVisibility(GONE);
                lay.setBackgroundResource(R.drawable.selector_comment_bg);
            }
        }

        /**
         * Clears the row tag and listener. The text view keeps its own listener, which does
         * nothing in onClick.
         */
        public void unbindModel() {
            this.mFeed = null;
            lay.setTag(null);
            lay.setOnClickListener(null);
        }

        /**
         * Row taps report position, current height, feed and the tagged comment. Taps on the text
         * itself fall to an empty case, since names are handled by their spans.
         */
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v,this);
            switch (v.getId()) {
                case R.id.feed_comment_lay:
                    FeedItemBean.Comments comment = (FeedItemBean.Comments)v.getTag();
                    mListener.comment(this.position, getHeight(), this.mFeed, comment);
                    break;
                case R.id.feed_comment_top_tv:
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Row of liker names, each a tappable TextView that opens that user's profile.
     */
    public static class LikeView extends RelativeLayout {
        private View mLikeLay;
        private AutoWrapLinearlayout mLikeUser;
        private int position;
        private Context mContext;
        private CommmentListener mListener;
        public LikeView(Context context, CommmentListener listener) {
            super(context);
            init(context);
            mListener = listener;
        }

        public LikeView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            this.mContext = context;
            LayoutInflater.from(context).inflate(R.layout.feed_like_view, this);
            mLikeUser = (AutoWrapLinearlayout)findViewById(R.id.feed_like_user);
            mLikeLay = findViewById(R.id.feed_like_lay);
        }

        /**
         * Adds one name per like whose user R1UserManager knows and whose show name is non-empty;
         * other likes are skipped. Views are only added here, so unbindModel must run before a
         * rebind or names pile up.
         */
        public void bindModel(int position, final FeedItemBean mFeed) {
            if(mFeed.likes != null && mFeed.likes.size() > 0) {
                mLikeLay.setVisibility(VISIBLE);
                mContext.getResources().getDimensionPixelSize(R.dimen.feed_like_size);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = 0;
                lp.leftMargin = 0;
                lp.bottomMargin = 0;
                for(FeedItemBean.Likes like : mFeed.likes) {
                    TextView tv = new TextView(mContext);
                    Member member = R1UserManager.getInstance().findMemberById(""+like.user_id);
                    if (member != null) {
                        // The member was just found by this id, so getString returns its show
                        // name; the role_name arguments only matter when no member is found.
                        String showName = getString(member.role_name, member.role_name, Long.valueOf(member.user_id));
                        if (!TextUtils.isEmpty(showName)) {
                            tv.setText(showName);
                            tv.setTextColor(getResources().getColor(R.color.color_4D90FC));
                            // The tag holds the user_id, which ivListener turns back into a string
                            // id.
                            tv.setTag(like.user_id);
                            tv.setOnClickListener(ivListener);
                            tv.setLayoutParams(lp);
                            tv.setTextSize(14);
                            tv.setMaxLines(1);
                            tv.setGravity(Gravity.CENTER);
                            // addView with lp1 sets the layout the name really gets, overriding
                            // the params set on the view before; lp1 centers it in the wrapping
                            // container.
                            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp1.gravity = Gravity.CENTER;
                            mLikeUser.addView(tv, lp1);
                        }
                    }
                }
            } else {
                mLikeLay.setVisibility(GONE);
            }
        }

        /**
         * Shared by all name views. It reads the id from the tag, e.g. 1001 becomes "1001", and
         * opens the profile.
         */
        private OnClickListener ivListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v,this);
                if(v.getTag() != null) {
                    String id = v.getTag().toString();
                    jumpProfile(v.getContext(), id);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        /**
         * Removes every name added by bindModel so the next bind starts from an empty row.
         */
        public void unbindModel() {
            mLikeUser.removeAllViews();
        }
    }

    /**
     * Main body of a feed: an image grid of at most nine cells, author name, time, description, a
     * more button and a delete-or-report button.
     */
    @NBSInstrumented
    public static class TagImageView extends RelativeLayout implements View.OnClickListener {
        private ImageGridLayout mGridLay;
        private FeedItemBean mFeed;
        private TextView tv_feed_desc;
        private TextView tv_feed_day;
        private ImageView mMoreBtn;
        private TextView tv_feed_role;
        private TextView mDelView;
        private ImageView iv_video_play;
        private CommmentListener mListener;

        public TagImageView(Context context, CommmentListener listener) {
            super(context);
            init(context);
            mListener = listener;
        }

        public TagImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_tag_view, this);
            mGridLay = (ImageGridLayout)findViewById(R.id.feed_add_lay);
            tv_feed_role = (TextView) findViewById(R.id.feed_role);
            tv_feed_desc = (TextView) findViewById(R.id.feed_text_desc);
            tv_feed_day = (TextView) findViewById(R.id.feed_day);
            mMoreBtn = (ImageView) findViewById(R.id.feed_more_btn);
            iv_video_play = (ImageView)findViewById(R.id.iv_video_play);
            mDelView = (TextView)findViewById(R.id.feed_del);
            mDelView.setOnClickListener(this);
            mMoreBtn.setOnClickListener(this);
        }

        /**
         * Picks one height-to-width ratio for all cells, then fills each cell through
         * setImageView.
         */
        public void bindModel(FeedItemBean mFeed) {
            List<FeedItemBean.Imgs> imgs = mFeed.getImgList();
            this.mFeed = mFeed;
            // The grid never exceeds nine cells; twelve images give nine cells, and the ninth
            // shows "+3".
            int count = Math.min(9, imgs.size());
            mGridLay.recycle(count);
            mGridLay.requestLayout();
            // Ratio cases: no images give 0.75. One image of feed_type 1 uses its own width and
            // height. One image of another type uses width by width times 0.75. Two or more images
            // give 1.0 squares.
            double value = 1.0;
            if(imgs.size() == 0) {
                value = 0.75;
            } else if(imgs.size() == 1) {
                if(mFeed.feed_type == 1) {
                    mGridLay.setAspectRatio(imgs.get(0).width, imgs.get(0).height);
                } else {
                    value = 0.75;
                    mGridLay.setAspectRatio(imgs.get(0).width, imgs.get(0).width * value);
                }
                // The single-image ratio is read back from mGridLay, so the cell uses whatever
                // ratio the grid settled on.
                value = mGridLay.getAspectRatio();
            } else {
                value = 1.0;
            }
            // Video feeds always use 0.75 whatever the image count, and show the play icon.
            if(mFeed.feed_type == 3) {
                value = 0.75;
                iv_video_play.setVisibility(VISIBLE);
            } else {
                iv_video_play.setVisibility(GONE);
            }
            for(int i = 0; i < count; ++i) {
                FeedItemBean.Imgs img = imgs.get(i);
                SimpleDraweeView imageView = mGridLay.getSimpleImageCoverAt(i);
                TextView tv_sdCover = mGridLay.getCoverTextAt(i);
                if(tv_sdCover != null) {
                    // Only index 8, the ninth cell, gets the overflow overlay, and only when there
                    // are more than nine images.
                    if (i == 8 && imgs.size() > 9) {
                        tv_sdCover.setVisibility(VISIBLE);
                        tv_sdCover.setText("+" + (imgs.size() - 9));
                    } else {
                        tv_sdCover.setVisibility(GONE);
                    }
                }
                // Each cell gets its index i as the gallery start position and the grid's cell
                // width for sizing.
                setImageView(imageView, img, mFeed.isLocal, value, i, mFeed, mListener, mGridLay.mCellWidth);
            }
            if(mFeed.feed_type == 2) {
                mMoreBtn.setVisibility(GONE);
            } else {
                mMoreBtn.setVisibility(VISIBLE);
            }
            // The "more" label follows the more button, so both hide for feed_type 2.
            findViewById(R.id.feed_more_word).setVisibility(mMoreBtn.getVisibility());
            FeedItemBean.User user = mFeed.user;
            tv_feed_role.setText(getString(user.role_name, user.name, user.user_id));

            // Time text comes from viewChatColDate; if that throws, getTimeString formats the same
            // timestamp instead.
            String time;
            try
            {
                time = TimestampUtils.viewChatColDate(mFeed.feed_create_time );
            }
            catch ( Exception e )
            {
                time = TimestampUtils.getTimeString( mFeed.feed_create_time);
            }

            tv_feed_day.setText(time);
            if(TextUtils.isEmpty(mFeed.getDesc())) {
                tv_feed_desc.setVisibility(GONE);
            } else {
                tv_feed_desc.setVisibility(VISIBLE);
                tv_feed_desc.setText(mFeed.getDesc());
            }
            // Own feeds label the button delete, others report; onClick repeats the same id check
            // so label and action match.
            if(mFeed.user.user_id == LoginRepository.getInstance().getUserId())//自己的照片
            {
                mDelView.setText(R.string.delete);
            }
            else
            {
                mDelView.setText(R.string.reportbtn);
            }
        }

        public void unbindModel() {
            mFeed = null;
        }

        /**
         * The more button hands the feed, the button and the grid's drawing cache to pop. The
         * feed_image case expects a Photos tag and opens the big picture.
         */
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v,this);
            switch (v.getId()) {
                case R.id.feed_more_btn:
                    TraceManager.getInstance().sendPing("moments", "click", "momentsmore");
                    // mFeed is null after unbindModel, and taps are then ignored.
                    if(mFeed != null) {
                        mListener.pop(mFeed, v, mGridLay.getDrawingCache());
                    }
                    break;
                case R.id.feed_del:
                    if(mFeed != null) {
                        if(mFeed.user.user_id == LoginRepository.getInstance().getUserId())//自己的照片
                        {
                            mListener.onFeedDelete(mFeed);
                        }
                        else
                        {
                            mListener.onFeedReport(mFeed);
                        }
                    }
                    break;
                case R.id.feed_image:
                    Object tag = v.getTag();
                    if(tag != null) {
                         FeedItemBean.Photos photos = (FeedItemBean.Photos) tag;
                         jumpBigPicture(getContext(), "feedhome", photos);
                    }
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Header of a feed: a divider above it, the feed time, and a caution icon for a local feed
     * whose send failed, which triggers retry.
     */
    @NBSInstrumented
    public static class HeadView extends RelativeLayout implements View.OnClickListener {
        private TextView mTime;
        private LinearLayout mLay;
        private ImageView mCaution;
        private View headEmpty;
        private CommmentListener mListener;
        private View mDivider;

        public HeadView(Context context, CommmentListener listener) {
            super(context);
            init(context);
            mListener = listener;
        }

        public HeadView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_head_view, this);
            mTime = (TextView)findViewById(R.id.feed_head_bottom_tv);
            mLay = (LinearLayout)findViewById(R.id.top_head_lay);
            mCaution = (ImageView)findViewById(R.id.feed_caution);
            headEmpty = findViewById(R.id.feed_head_empty);
            mDivider = findViewById(R.id.divider);
        }

        /**
         * Divider rules: hidden at position 0. At position 1 its top margin depends on the first
         * item's view_type, 0 for type 1, else 30 dp. Elsewhere it is shown with whatever margin
         * its layout params already hold.
         */
        public void bindModel(List<FeedItemBean> mList, final FeedItemBean mFeed, int position) {
            LogUtils.d(TAG, "bindModel - " + position);
            if(position == 0) {
                mDivider.setVisibility(GONE);
            } else if(position == 1) {
                FeedItemBean itemBean = mList.get(0);
                if(itemBean.view_type == 1) {
                    // The params object is changed in place, so a reused view keeps the margin
                    // from its last position-1 binding.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mDivider.getLayoutParams();
                    lp.setMargins(0,0,0,0);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mDivider.getLayoutParams();
                    lp.setMargins(0,DensityUtils.dip2px(30),0,0);
                }
                mDivider.setVisibility(VISIBLE);
            } else {
                mDivider.setVisibility(VISIBLE);
            }
            FeedItemBean.User user = mFeed.user;
            // A user_id of 0 shows the empty placeholder instead of the header content.
            if(user.user_id == 0) {
                mCaution.setVisibility(GONE);
                mLay.setVisibility(GONE);
                headEmpty.setVisibility(VISIBLE);
            } else {
                mLay.setVisibility(VISIBLE);
                headEmpty.setVisibility(GONE);
                // Only feed types 1 to 3 set the time, caution icon, tags and listeners; other
                // types keep what a previous binding left.
                if (mFeed.getFeed_type() == 1 || mFeed.getFeed_type() == 2 || mFeed.getFeed_type() == 3) {
                    mTime.setText(TimestampUtils.timeStringForFamilyAlbum(mFeed.feed_time));
                    //判断是否是在发送的并且是失败的状态
                    if(mFeed.isLocal && mFeed.send_status == 0) {
                        mCaution.setVisibility(VISIBLE);
                    } else {
                        mCaution.setVisibility(GONE);
                    }
                    mLay.setTag(user.user_id);
                    // The caution icon carries its feed so onClick can pass it to retry.
                    mCaution.setTag(mFeed);
                    mLay.setOnClickListener(this);
                    mCaution.setOnClickListener(this);
                }
            }
        }

        public void unbindModel() {

        }

        /**
         * Only the caution icon has an action, retry, and only when it carries a feed tag.
         */
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v,this);
            switch (v.getId()) {
                case R.id.feed_caution:
                    Object tag = v.getTag();
                    if(tag != null) {
                        mListener.retry((FeedItemBean) tag);
                    }
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Static separator row; bindModel and unbindModel do nothing, and all its content comes from
     * the inflated layout.
     */
    public static class LineView extends RelativeLayout {
        public LineView(Context context) {
            super(context);
            init(context);
        }

        public LineView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_line_view, this);
        }

        public void bindModel(int position) {

        }

        public void unbindModel() {

        }
    }

    /**
     * Opens the big-image screen with two URLs. The large one prefers original and falls back to
     * large, decoded, or stays "" when both are empty. The small one comes from getUrl, large
     * first.
     */
    public static void jumpBigPicture(Context context, String page, FeedItemBean.Photos img) {
        Intent intent = new Intent(context, ShowBigImgActivity.class);
        String largeImgUrl = "";
        try {
            // e.g. original empty and large "x%2Fy.jpg" give "x/y.jpg".
            if(!TextUtils.isEmpty(img.original)) {
                largeImgUrl = URLDecoder.decode(img.original, "UTF-8");
            } else if(!TextUtils.isEmpty(img.large)) {
                largeImgUrl = URLDecoder.decode(img.large, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        intent.putExtra("small_imgurl", ImagePolicy.getUrl(img));
        intent.putExtra("large_imgurl",
                largeImgUrl);

        context.startActivity(intent);
    }

    /**
     * Opens a profile by role: role_type 1 or 3 opens the baby screen, 2 the family member screen.
     * Unknown members and other role types do nothing.
     */
    private static void jumpProfile(Context context, String userid) {
        Member member = R1UserManager.getInstance().findMemberById(String.valueOf(userid));
        if(member != null) {
            if(member.role_type == 1 || member.role_type == 3) {
                Intent intent = new Intent(context,
                        BabyInfoActivity.class);
                intent.putExtra("member",member);
                context.startActivity(intent);
            }else if(member.role_type == 2) {
                Intent intent = new Intent(context, FamilyInfoActivity.class);
                intent.putExtra("member",member);
                // Uses the first family's id, so at least one family must be loaded in
                // R1UserManager before a role 2 profile opens.
                intent.putExtra("familyId", R1UserManager.getInstance().familys.get(0).id);
                intent.putExtra("fromPage",1);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Small triangle indicator above the like and comment area.
     */
    public static class LikeTopView extends RelativeLayout {

        private ImageView mImageView;
        public LikeTopView(Context context) {
            super(context);
            init(context);
        }

        public LikeTopView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public LikeTopView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.feed_like_top_view, this);
            mImageView = (ImageView)findViewById(R.id.triangle_review);
        }

        public void unbindModel() {

        }

        /**
         * Hides the triangle only when there are no likes and the comment list exists and is
         * empty. A null comment list keeps it visible even without likes.
         */
        public void bindModel(FeedItemBean fb) {
            if(fb.like_count == 0 && fb.comments != null && fb.comments.size() == 0) {
                mImageView.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
            }
        }

    }
}
