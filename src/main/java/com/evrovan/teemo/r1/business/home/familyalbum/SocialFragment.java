/*
 * Shows the family feed as a pull-to-refresh list with a banner header and an end footer. The list
 * is filled first from cached feeds, then from presenter results, and in both cases pending
 * offline likes, comments and deletions from TimeLineDao are applied before items are shown. Local
 * broadcasts from the background task queue patch items in mFeedItems in place. User actions such
 * as like, comment, delete, retry and banner upload are written to TimeLineDao, queued on
 * SingleTaskPublic, and applied to the list at once without waiting for the server. mFeedItems is
 * the list HomeAdapter renders, so each change is followed by notifyDataSetChanged or
 * refreshListView, and what onCreate registers is released in onDestroy.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.social.bean.FeedCommentItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemResult;
import com.evrovan.teemo.r1.bean.social.httptmp.FeedsHttpManager;
import com.evrovan.teemo.r1.bean.social.httptmp.HttpListener;
import com.evrovan.teemo.r1.bean.social.httptmp.SingleTaskPublic;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.SocailNewsNotice;
import com.evrovan.teemo.r1.bus.message.SocailUpgrade2Album;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.commentlist.FeedCommentListActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.InviteMemberActivity;
import com.evrovan.teemo.r1.business.imagechoose.ImageChooseActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.custom.cropImage.Tools;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.FamilyAlbumLocalSource;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDataManager;
import com.evrovan.teemo.r1.libffmpeg.ExecuteBinaryResponseHandler;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.FFmpegUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.ImageUtil;
import com.evrovan.teemo.r1.utils.LocalPicUtil;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetUtils;
import com.evrovan.teemo.r1.utils.SharePreferenceUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.view.FeedAddDialog;
import com.evrovan.teemo.r1.view.FeedDataView;
import com.evrovan.teemo.r1.view.FeedPopDialog;
import com.evrovan.teemo.r1.view.FeedPopWindow;
import com.evrovan.teemo.r1.view.waterfall.PullLoadListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Besides being the fragment, this class serves as the pull list's refresh and load-more listener,
 * the feed rows' comment callback, the click handler for the header buttons, and the view half of
 * the SocialContact presenter contract.
 */
@NBSInstrumented
public class SocialFragment extends BaseFragment implements PullLoadListView.IXListViewListener,
        FeedDataView.CommmentListener, View.OnClickListener, SocialContact.View{

    private static final String TAG = SocialFragment.class.getSimpleName();

    /**
     * Limit in bytes for picked videos: 10 * 1024 * 1024 = 10,485,760. A video whose
     * FileInputStream.available() exceeds this is compressed with FFmpeg before publishing;
     * smaller ones are published as picked.
     */
    private static final int VIDEO_COMPRESS_SIZE = 10 * 1024 * 1024;
    /**
     * REFRESH and GET_MORE are passed to the presenter as the request type and come back unchanged
     * in getFeedDataSuccess/getFeedDataFailed, where they decide between replacing and appending.
     * The first load in setupView passes the literal 1, which is the same as REFRESH.
     */
    private static final int REFRESH = 1;// 刷新
    private static final int GET_MORE = 2;// 获取更多

    private static final int TYPE_HOME = 2;
    public static final String FEED = "feed";
    public static final String IS_REFRESH = "refresh";
    /**
     * Both heights are static but are filled from dimension resources in initData. CHANGE_HEIGHT
     * is the keyboard-detection threshold in the layout listener. PUBLISH_HEIGHT is subtracted
     * when scrolling a row above the comment input bar.
     */
    private static int CHANGE_HEIGHT;
    private static int PUBLISH_HEIGHT;

    /**
     * 评论消息新增数
     */
    public static int commentNewNums = 0;
    /**
     * Set when a "feed" notice arrives. onResume uses it to trigger a refresh only if the list is
     * scrolled to the top and this is not the first resume. Both the success and the failure
     * callback of any feed request clear it.
     */
    public static boolean hasNewFeed = false;
    /**
     * When set, the next onResume scrolls to the top, refreshes and then clears the flag, whatever
     * the scroll position.
     */
    public static boolean forceRefresh = false;

    public static FeedItemBean delBean;

    private View view;
    private PullLoadListView listView;
    private FrameLayout shotLay;
    private View navBarView;
    private RelativeLayout bgLayout;

    private SimpleDraweeView mBannerImage;
    private TextView mBannerPhotos;
    private TextView mBannerInvite;
    private TextView mBannerInviteNum;
    private View mBannerView;
    private View mFeedEndView;

    /**
     * This same list object is handed to HomeAdapter in setupView, so the adapter renders it
     * directly. It can hold server feeds, locally stored unsent feeds, and a local-pictures guide
     * item marked with view_type 1.
     */
    private ArrayList<FeedItemBean> mFeedItems;
    private HomeAdapter mHomeAdapter;
    private InputMethodManager imm;
    private View rl_empty_page;
    private SimpleDraweeView sd_feed_empty;
    private TextView tv_redpointnum;
    private ImageView iv_leftButton;
    private ImageView iv_redpoint_bg;
    private ImageView mLeftIcon;
    private ImageView mUploadIv;
    private TextView tv_uploadphoto;
    private FeedPopWindow popWindow;
    /**
     * Row to scroll into view once the keyboard opens. -1 means nothing is pending. comment() sets
     * it, and the layout listener consumes it only when it is greater than 0, then resets it.
     */
    private int mSelectionPosition = -1;
    /**
     * Offset passed in by the feed row with the comment request. It is subtracted from the scroll
     * target so the tapped spot ends above the input bar.
     */
    private int mOffset;
    /**
     * Tracks whether the comment input is considered open. comment() reads it to decide whether
     * the next tap should close or open the input.
     */
    private boolean isShowInput = false;
    private boolean newFeedFlag = false;
    /**
     * Becomes true when a load-more returns an empty page. While set, refreshListView keeps
     * pull-to-load disabled. A REFRESH result resets it.
     */
    private boolean isShowEnd = false;
    /**
     * True until the first onResume finishes. This keeps the first resume from starting a second
     * refresh on top of the one setupView already requested.
     */
    private boolean first = true;
    private boolean newPic = false;
    /**
     * Holds the RxBus subscription made in registerReceiver. It is cleared in onDestroy.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    private String filename;
    private IWXAPI api;
    /**
     * Picture list last used to build the guide item. onResume compares it with a fresh
     * LocalPicUtil list to decide whether the guide item must be rebuilt. removeLocalPicFeed
     * resets it to null.
     */
    private List<ImageItem> items;
    private SocialPresenter mPresenter;

    /**
     * Message codes for mHandler. StartAnimation runs startGif, which schedules itself again.
     * StopAnimation runs stopGif.
     */
    public static int StartAnimation = 1;
    public static int StopAnimation = 2;
    private MyReceiver mReceiver;

    /**
     * Saves the current commentNewNums for this user in CacheVariableUtils and shows the badge,
     * capping the text at "99+" (for example, 150 shows "99+", 7 shows "7"). It only makes the
     * badge visible when the count is above zero; hiding it is left to refreshRedPoint. It does
     * not change the count itself.
     */
    Runnable runableComment = new Runnable() {

        @Override
        public void run() {
            CacheVariableUtils.getInstance().setSocailNewCommentOrLikeNum(LoginRepository.getInstance().getUserId() + "", commentNewNums);
            String num = commentNewNums + "";
            if (commentNewNums > 99) {
                num = "99+";
            }
            if (commentNewNums > 0) {
                iv_redpoint_bg.setVisibility(View.VISIBLE);
                tv_redpointnum.setVisibility(View.VISIBLE);
                tv_redpointnum.setText(num);
                trigerHomeRedPointRefresh();
            }
        }
    };

    /**
     * Handler bound to the thread that creates the fragment. It carries the posted badge runnable
     * and the GIF start/stop messages, so their view work runs on that thread.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == StartAnimation) {
                startGif();
            } else if (msg.what == StopAnimation) {
                stopGif();
            }
        }

    };

    /**
     * The presenter must exist before onCreateView, because setupView calls getPresenter(). The
     * receiver is registered here and released in onDestroy rather than with the view, so list
     * updates keep arriving while the view is detached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SocialPresenter(this);
        mPresenter.subscribe();
        initData();
        regToWx();
        registerReceiver();
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused across view recreations, so initView and
        // setupView run once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_home_news, null);
            initView(inflater, view);
            setupView(view);
        }
        // A cached view may still be attached to its previous container. Adding a view that
        // already has a parent throws IllegalStateException, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Handles the seven local broadcast actions registered in registerReceiver and patches the
     * matching entries of mFeedItems so the list reflects server pushes and background task
     * results without a reload.
     */
    public class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Server push notice. Its notice_type picks the branch: "comment" and "like" update a
            // feed in place, "feed" only raises the new-feed flags, and any other type only
            // refreshes the badge.
            if (action.equals("com.evrovan.r1.tcp.action.timeline_news")) {
                FeedCommentItemBean bean = (FeedCommentItemBean) intent.getSerializableExtra("CommentItemBean");
                if(bean.getNotice_type().equals("comment")) {
                    mHandler.post(runableComment);
                    // The push is turned into a Comments object and appended to the feed with the
                    // same id, unless that feed already has a comment with this id. This way a
                    // notice for a comment already in the list, for example one just synced, does
                    // not duplicate it.
                    long feed_id = bean.feed_id;
                    FeedItemBean.Comments comment = new FeedItemBean.Comments();
                    comment.id = bean.comment_id;
                    comment.create_time = bean.getStamp();
                    comment.comment = bean.getDesc();
                    comment.user.user_id = bean.sender.user_id;
                    comment.user.head = bean.sender.head;
                    comment.user.name = bean.sender.name;
                    comment.user.role_name = bean.sender.role_name;
                    comment.reply_to.head = bean.replyer.head;
                    comment.reply_to.name = bean.replyer.name;
                    comment.reply_to.user_id = bean.replyer.user_id;
                    comment.reply_to.role_name = bean.replyer.role_name;
                    // The loop does not stop at the first match, so every item with this feed id
                    // gets the comment.
                    for (FeedItemBean itemBean : mFeedItems) {
                        if(itemBean.id == feed_id){
                            boolean isContains = false;
                            for (FeedItemBean.Comments item : itemBean.comments) {
                                if(item.id == comment.id){
                                    isContains = true;
                                    break;
                                }
                            }
                            if(!isContains) {
                                itemBean.comments.add(comment);
                                mHomeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }else if(bean.getNotice_type().equals("like")){
                    mHandler.post(runableComment);
                    long feed_id = bean.feed_id;
                    // Only the sender's head and user id are copied for a like. Duplicates are
                    // detected by user_id, and like_count is raised together with the list so the
                    // two stay consistent.
                    FeedItemBean.Likes like = new FeedItemBean.Likes();
                    like.head = bean.sender.head;
                    like.user_id = bean.sender.user_id;
                    for (FeedItemBean itemBean : mFeedItems) {
                        if(itemBean.id == feed_id){
                            boolean isContains = false;
                            for (FeedItemBean.Likes item : itemBean.likes) {
                                if(item.user_id == like.user_id){
                                    isContains = true;
                                    break;
                                }
                            }
                            if(!isContains) {
                                itemBean.likes.add(like);
                                itemBean.like_count++;
                                mHomeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }else if(bean.getNotice_type().equals("feed")){
                    // The list is not reloaded here. The flags persist the new-feed state, update
                    // the home badge, and let onResume refresh later when the list is at the top.
                    newFeedFlag = true;
                    CacheVariableUtils.getInstance().setSocailHasNewFeed(LoginRepository.getInstance().getUserId() + "", true);
                    trigerHomeRedPointRefresh();
                    hasNewFeed = true;
                }else{
                    mHandler.post(runableComment);
                }
            }else if(action.equals("com.evrovan.r1.feed.action.success")){
                // Upload of a locally created feed finished. The local placeholder id
                // (local_feed_id) is swapped for the server feed id, so later broadcasts and
                // deletes find the item by its real id.
                long localId = intent.getLongExtra("local_feed_id", -1);
                long feedId = intent.getLongExtra("feed_id", -1);
                long create_time = intent.getLongExtra("create_time", -1);
                long feed_create_time = intent.getLongExtra("feed_create_time", -1);
                String shareUrl = intent.getStringExtra("share_url");
                String shareContent = intent.getStringExtra("share_content");
                ArrayList<FeedItemBean.Imgs> imgses = (ArrayList<FeedItemBean.Imgs>) intent.getSerializableExtra("feed_image");
                // All four numeric extras default to -1 when absent, and the update is skipped if
                // any of them is missing, so a partial result never half-overwrites a local item.
                if (localId < 0 || feedId < 0 || create_time < 0 || feed_create_time < 0) return;
                for (FeedItemBean itemBean : mFeedItems) {
                    if(itemBean.id==localId){
                        itemBean.id = feedId;
                        itemBean.create_time = create_time;
                        itemBean.feed_create_time = feed_create_time;
                        itemBean.share_content = shareContent;
                        itemBean.share_url = shareUrl;
                        itemBean.isLocal = false;
                        // The local image list is replaced by the server's images, and isLocal
                        // becomes false, so deleteFeed now treats the item as a server feed.
                        itemBean.imgList.clear();
                        itemBean.imgList.addAll(imgses);
                        refreshListView();
                        break;
                    }
                }
            }else if(action.equals("com.evrovan.r1.feed.action.fail")){
                // Upload failed. send_status is set to 0 here, while retry() sets it back to 2
                // when it queues the item again.
                long localId = intent.getLongExtra("local_feed_id", -1);
                for (FeedItemBean itemBean : mFeedItems) {
                    if(itemBean.id==localId){
                        itemBean.send_status = 0;
                        refreshListView();
                        break;
                    }
                }
            }else if(action.equals("com.evrovan.r1.feed.like.action.success")){
                // Result of a queued like task. The server's liked flag, count and like list
                // replace the values like() set optimistically.
                long feedId = intent.getLongExtra("feed_id", -1);
                int likeCount = intent.getIntExtra("like_count", 0);
                boolean liked = intent.getBooleanExtra("liked", false);
                ArrayList<FeedItemBean.Likes> likes = (ArrayList<FeedItemBean.Likes>) intent.getSerializableExtra("likes");
                for (FeedItemBean itemBean : mFeedItems) {
                    if(itemBean.id==feedId){
                        itemBean.liked = liked;
                        itemBean.like_count = likeCount;
                        itemBean.likes.clear();
                        itemBean.likes.addAll(likes);
                        mHomeAdapter.notifyDataSetChanged();
                    }
                }
            }else if(action.equals("com.evrovan.r1.feed.comment.action.success")){
                // Result of a queued comment task. The feed's whole comment list is replaced with
                // the server copy, which drops local placeholder comments whose ids were
                // timestamps.
                long feedId = intent.getLongExtra("feed_id", -1);
                List<FeedItemBean.Comments> list = (List<FeedItemBean.Comments>) intent.getSerializableExtra("comments");
                for (FeedItemBean itemBean : mFeedItems) {
                    if(itemBean.id==feedId){
                        itemBean.comments.clear();
                        itemBean.comments.addAll(list);
                        mHomeAdapter.notifyDataSetChanged();
                    }
                }
            }else if(action.equals("com.evrovan.r1.feed.comment.delete.action.success")){
                // A comment deletion was confirmed. The first comment with that id is removed from
                // each feed whose id matches.
                long feedId = intent.getLongExtra("feed_id", -1);
                long commentId = intent.getLongExtra("comment_id", -1);
                for (FeedItemBean itemBean : mFeedItems) {
                    if(itemBean.id==feedId){
                        Iterator<FeedItemBean.Comments> iterator = itemBean.comments.iterator();
                        while (iterator.hasNext()){
                            FeedItemBean.Comments comments = iterator.next();
                            if(comments.id==commentId){
                                iterator.remove();
                                mHomeAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }else if(action.equals("com.evrovan.r1.feed.delete.action.success")){
                // Feed deletion confirmed. The first match is removed, and return ends onReceive,
                // because the iterator is no longer needed.
                long feedId = intent.getLongExtra("feed_id", -1);
                Iterator<FeedItemBean> iterator = mFeedItems.iterator();
                while (iterator.hasNext()){
                    FeedItemBean feedItemBean = iterator.next();
                    if(feedItemBean.id==feedId){
                        iterator.remove();
                        mHomeAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Runs from onCreate, so getActivity() and getResources() are available. The badge count and
     * new-feed flag are read from CacheVariableUtils under the current user id as a string, the
     * same key the receiver writes.
     */
    private void initData() {
        Files.mkdir(Constants.SAVEVIDEOPATH);
        imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mFeedItems = new ArrayList<>();
        CHANGE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.change_height);
        PUBLISH_HEIGHT = getResources().getDimensionPixelSize(R.dimen.home_publish_height);
        commentNewNums = CacheVariableUtils.getInstance().getSocailNewCommentOrLikeNum(LoginRepository.getInstance().getUserId() + "");
        newFeedFlag = CacheVariableUtils.getInstance().socailHasNewFeed(LoginRepository.getInstance().getUserId() + "");
    }

    /**
     * Creates and registers the WeChat API object with the app id. The object is handed to the
     * share dialog in pop() and detached in onDestroy.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this.getActivity().getApplicationContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @SuppressLint("InflateParams")
    public void initView(LayoutInflater inflater, View v) {
        shotLay = (FrameLayout) v.findViewById(R.id.shot_lay);
        navBarView = v.findViewById(R.id.rl_navbar);
        iv_leftButton = (ImageView) v.findViewById(R.id.iv_leftBtn);
        tv_redpointnum = (TextView) v.findViewById(R.id.tv_redpoint_num);
        iv_redpoint_bg = (ImageView) v.findViewById(R.id.iv_redpoint_bg);
        iv_leftButton.setOnClickListener(this);
        mUploadIv = (ImageView) v.findViewById(R.id.iv_upload);
        mUploadIv.setOnClickListener(this);
        listView = (PullLoadListView) v.findViewById(R.id.lv_list);
        rl_empty_page = v.findViewById(R.id.rl_empty_page);
        sd_feed_empty = (SimpleDraweeView) v.findViewById(R.id.sd_feed_empty);
        tv_uploadphoto = (TextView) v.findViewById(R.id.tv_btn_upload);
        tv_uploadphoto.setOnClickListener(this);

        // Banner and end views are inflated without a parent, because setupView attaches them to
        // the list as header and footer rather than to the layout.
        mBannerView = inflater.inflate(R.layout.feed_banner_view, null);
        mBannerImage = (SimpleDraweeView) mBannerView.findViewById(R.id.feed_banner_image);
        mBannerImage.setOnClickListener(this);
        mBannerPhotos = (TextView) mBannerView.findViewById(R.id.tv_photos);
        mBannerInvite = (TextView) mBannerView.findViewById(R.id.tv_invite);
        mBannerInviteNum = (TextView) mBannerView.findViewById(R.id.tv_invite_num);

        mFeedEndView = inflater.inflate(R.layout.feed_end_view, null);

        bgLayout = (RelativeLayout) v.findViewById(R.id.layout_bg);
        // Keyboard detection heuristic: if the root view is taller than the layout by more than
        // CHANGE_HEIGHT, the keyboard is taken as shown. For example, root 1920 px and layout 1100
        // px give a difference of 820 px, which exceeds a 300 px threshold.
        bgLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(21)
            @Override
            public void onGlobalLayout() {
                int heightDiff = bgLayout.getRootView().getHeight() - bgLayout.getHeight();
                if (heightDiff > CHANGE_HEIGHT) {
                    Rect r = new Rect();
                    bgLayout.getWindowVisibleDisplayFrame(r);
                    int visibleHeight = r.height();

                    if (mSelectionPosition > 0) {
                        // Scroll target measured from the list top: visible height minus navbar,
                        // publish bar and the row's offset. For example, 1000 - 150 - 120 - 200
                        // puts the row's top 530 px down, just above the input area.
                        listView.setSelectionFromTop(mSelectionPosition, visibleHeight - navBarView.getHeight() - PUBLISH_HEIGHT - mOffset);
                        // Reset so later layout passes while the keyboard stays open do not scroll
                        // again.
                        mSelectionPosition = -1;
                    }
                    showSoftInput();
                } else {
                    hideSoftInput();
                }
            }
        });
    }


    private void setupView(View v) {
        // Removing before adding keeps the banner from being added twice if setupView ran again.
        // Header and footer are attached before setAdapter, which older ListView versions require.
        listView.removeHeaderView(mBannerView);
        listView.addHeaderView(mBannerView);

        listView.addFooterView(mFeedEndView);
        listView.hideFooterText();

        listView.setHeaderViewArrow(R.drawable.arrow_down2);
        Drawable drawable = getResources().getDrawable(R.drawable.pulldown_refresh_loading);
        listView.setHeaderViewLoading(drawable);
        listView.setHeaderViewText("#333333");

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // After the adapter is set, the cached feeds are shown first, then a network refresh is
        // requested with the current time as cursor and type 1 (REFRESH), and finally the badge is
        // drawn from the count read in initData.
        listView.setAdapter(null);
        listView.setXListViewListener(this);
        mHomeAdapter = new HomeAdapter(getActivity(), mFeedItems, this);
        listView.setAdapter(mHomeAdapter);

        loadLocalData();

        getPresenter().getFeedData(System.currentTimeMillis(), 1);
        refreshRedPoint();
    }

    /**
     * Draws the badge from commentNewNums in four tiers: 0 or less hides it; 1–9 uses a 15 dp
     * round background; 10–99 uses a 20 dp oval; above 99 shows "99+" on the 20 dp oval. For
     * example, 42 shows "42" on the oval.
     */
    public void refreshRedPoint(){
        if (commentNewNums <= 0) {
            iv_redpoint_bg.setVisibility(View.INVISIBLE);
            tv_redpointnum.setVisibility(View.INVISIBLE);
        } else if (commentNewNums <= 9) {
            String num = commentNewNums + "";
            tv_redpointnum.setText(num);
            tv_redpointnum.setVisibility(View.VISIBLE);
            iv_redpoint_bg.setVisibility(View.VISIBLE);
            iv_redpoint_bg.getLayoutParams().width = DensityUtils.dip2px(15);
            iv_redpoint_bg.setBackgroundResource(R.drawable.bg_redpoint_round);
        } else if (commentNewNums <= 99) {
            String num = commentNewNums + "";
            tv_redpointnum.setText(num);
            tv_redpointnum.setVisibility(View.VISIBLE);
            iv_redpoint_bg.setVisibility(View.VISIBLE);
            iv_redpoint_bg.getLayoutParams().width = DensityUtils.dip2px(20);
            iv_redpoint_bg.setBackgroundResource(R.drawable.bg_redpoint_oval_extend);
        } else {
            String num = "99+";
            tv_redpointnum.setText(num);
            tv_redpointnum.setVisibility(View.VISIBLE);
            iv_redpoint_bg.setVisibility(View.VISIBLE);
            iv_redpoint_bg.getLayoutParams().width = DensityUtils.dip2px(20);
            iv_redpoint_bg.setBackgroundResource(R.drawable.bg_redpoint_oval_extend);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, " onResume --- ");
        // Opening the tab clears the persisted new-feed flag and redraws both badges. The
        // in-memory hasNewFeed still decides below whether to refresh.
        CacheVariableUtils.getInstance().setSocailHasNewFeed(LoginRepository.getInstance().getUserId()+"", false);
        refreshRedPoint();
        trigerHomeRedPointRefresh();
        // Automatic refresh only after the first resume, and only if the first visible row is 0,
        // so a user scrolled down is not moved. forceRefresh instead scrolls to the top first.
        if(!first && hasNewFeed && listView.getFirstVisiblePosition()==0){
            onRefresh();
        }else if(forceRefresh) {
            listView.setSelection(0);
            onRefresh();
            forceRefresh = false;
        }
        first = false;

        List<ImageItem> localItems = LocalPicUtil.getPicList();
        // If the local picture list differs from the one used for the current guide item, the old
        // guide item is removed and a new one is inserted. A null saved list always differs from a
        // non-null fresh one.
        if(localItems!=null && !localItems.equals(items)){
            removeLocalPicFeed();
            addPhotoTakeGuideFeed();
            mHomeAdapter.notifyDataSetChanged();
        }
        try2ShowGuideView();

    }

    /**
     * Reads the "ShowGuide2" preference. When it is unset, a layout listener is attached to the
     * upload button that removes itself on its first layout pass, so it runs once.
     */
    public void try2ShowGuideView(){
        boolean isGuideShown = SharePreferenceUtils.getInstance().getBooleanSP("ShowGuide2", false);
        if (!isGuideShown) {
            ViewTreeObserver observer = mUploadIv.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mUploadIv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * 注册一个广播
     */
    private void registerReceiver() {
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process arrive. The seven actions match the branches of MyReceiver.onReceive.
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.r1.tcp.action.timeline_news");
        filter.addAction("com.evrovan.r1.feed.action.success");
        filter.addAction("com.evrovan.r1.feed.action.fail");
        filter.addAction("com.evrovan.r1.feed.like.action.success");
        filter.addAction("com.evrovan.r1.feed.comment.action.success");
        filter.addAction("com.evrovan.r1.feed.comment.delete.action.success");
        filter.addAction("com.evrovan.r1.feed.delete.action.success");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);

        // Subscribes to the SocailNewsNotice events that trigerHomeRedPointRefresh posts. The
        // callbacks take no action, and the subscription is kept in compositeSubscription so it is
        // released in onDestroy.
        Subscription subscription = RxBus.getDefault()
                .toObservable(SocailNewsNotice.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SocailNewsNotice>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SocailNewsNotice socailNewsNotice) {

                    }
                });
        compositeSubscription.add(subscription);
    }


    private void loadLocalData() {
        // Order matters. Pending offline actions are applied to the cached feeds first; unsent
        // local feeds go into the still-empty list, where the first lands at index 0 and later
        // ones are placed by feed_time among them; the cached feeds are then appended; and the
        // guide item is placed last.
        try {
            List<FeedItemBean> feeds = new FamilyAlbumLocalSource().readFeedList(LoginRepository.getInstance().getUserId() + "");
            handlerFeed(feeds);
            loadLocalSendFailedFeeds();
            loadBannerData();
            mFeedItems.addAll(feeds);
            addPhotoTakeGuideFeed();
            refreshListView();
        }catch (Exception e){
            e.printStackTrace();
            TimeLineDataManager.delTimeLineData();
        }
    }

    private void loadBannerData() {
        // The first cached banner decides the header image; with no banner data a bundled
        // placeholder is shown. The uploaded-photo count is read from CacheVariableUtils per user.
        List<FeedItemResult.Banners> list = TimeLineDataManager.readBannerData();
        if (list != null && list.size() > 0) {
            mBannerImage.setVisibility(View.VISIBLE);
            FeedItemResult.Banners imgs = list.get(0);
            String url = FeedDataView.ImagePolicy.getUrl(imgs.photos);
            SimpleDraweeViewUtils.show(mBannerImage, url);
        }else{
            mBannerImage.setImageResource(R.drawable.photo_family03);
        }
        if(CacheVariableUtils.getInstance().getFamilyAlbumUploadNums(LoginRepository.getInstance().getUserId()+"")>0){
            mBannerPhotos.setText(getString(R.string.photo_num,CacheVariableUtils.getInstance().getFamilyAlbumUploadNums(LoginRepository.getInstance().getUserId()+"")));
        }else{
            mBannerPhotos.setText(R.string.photo_0);
        }
        ArrayList<Member> family = R1UserManager.getInstance().getCurrentFamily().getParentInfo();
        mBannerInviteNum.setText(getString(R.string.invite_num, family.size()));
        boolean hasMother = false;
        boolean hasFather = false;
        // Role names are checked against the mother role by suffix and the father role by exact
        // match. Both present gives a generic invite with an icon; only the father gives a mother
        // invite; otherwise, with neither or only a mother, it offers the father invite. The tag
        // stores the matching role string.
        for(Member member : family){
            if(member.role_name.endsWith("妈妈")){
                hasMother = true;
            }
            if(member.role_name.equals("爸爸")){
                hasFather = true;
            }
        }

        if(hasMother && hasFather){
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_invite);
            drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mBannerInvite.setCompoundDrawables(drawable,null,null,null);
            mBannerInvite.setText(R.string.invite);
            mBannerInvite.setTag("其他");
        }else if(hasFather){
            mBannerInvite.setCompoundDrawables(null,null,null,null);
            mBannerInvite.setText(getString(R.string.invite_mother));
            mBannerInvite.setTag("妈妈");
        }else{
            mBannerInvite.setCompoundDrawables(null,null,null,null);
            mBannerInvite.setText(getString(R.string.invite_father));
            mBannerInvite.setTag("爸爸");
        }
        // The click handler does not read the tag and opens InviteMemberActivity in every case.
        // The trace engine's enter/exit calls bracket the handler.
        mBannerInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                Intent intents = new Intent();
                intents.setClass(getActivity(), InviteMemberActivity.class);
                startActivity(intents);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void loadLocalSendFailedFeeds() {
        // Unsent feeds stored for this user are inserted at their time-sorted position.
        // add2FeedItemsArray skips any feed already in the list, so calling this after a refresh
        // does not duplicate them.
        LinkedList<FeedItemBean> localFeeds = TimeLineDao.getInstance().getSendFailData(LoginRepository.getInstance().getUserId() + "");
        if (localFeeds != null) {
            for (int i = 0; i < localFeeds.size(); i++) {
                FeedItemBean toAddBean = localFeeds.get(i);
                int position = findPosition(toAddBean);
                LogUtils.d(TAG,"loadLocalSendFailedFeeds -- findPosition:" + position);
                add2FeedItemsArray(toAddBean, position);
            }
        }
    }

    /**
     * Applies this user's pending offline actions to a feed list in place before it is shown: it
     * drops feeds queued for deletion, toggles queued likes, appends queued comments, and removes
     * comments queued for deletion. Without it, a reload would undo the user's unsynced changes on
     * screen.
     */
    private void handlerFeed(List<FeedItemBean> feeds) {
        List<FeedItemBean.Likes> sendLike = TimeLineDao.getInstance().getSendLike(LoginRepository.getInstance().getUserId() + "");
        LinkedList<FeedItemBean.Comments> commentList = TimeLineDao.getInstance().getSendComment(LoginRepository.getInstance().getUserId() + "");
        LinkedList<FeedItemBean.Comments> delComment = TimeLineDao.getInstance().getDelComment(LoginRepository.getInstance().getUserId() + "");
        LinkedList<FeedItemBean> delFeeds = TimeLineDao.getInstance().getDelFeed(LoginRepository.getInstance().getUserId() + "");
        if (delFeeds != null && delFeeds.size() != 0) {
            Iterator<FeedItemBean> iterator = feeds.iterator();
            while (iterator.hasNext()) {
                FeedItemBean bean = iterator.next();
                for (FeedItemBean del : delFeeds) {
                    if (del.id == bean.id) {
                        iterator.remove();
                    }
                }
            }
        }
        if (sendLike != null) {
            for (FeedItemBean.Likes like : sendLike) {
                FeedItemBean itembean = getFeedItemBean(feeds,like.feed_id);
                if(itembean!=null){
                    int position = -1;
                    // The loop keeps the last index where the current user appears. If found, the
                    // queued like is treated as an unlike: for example, like_count 3 becomes 2,
                    // liked becomes false, and the entry is removed. Otherwise the count rises and
                    // the like is added.
                    for (int i = 0; i < itembean.likes.size(); i++) {
                        FeedItemBean.Likes likes = itembean.likes.get(i);
                        if(likes.user_id == like.user_id){
                            position = i;
                        }
                    }

                    if(position>=0){
                        itembean.like_count =itembean.like_count - 1;
                        itembean.liked = false;
                        itembean.likes.remove(position);

                    }else{
                        itembean.like_count =itembean.like_count + 1;
                        itembean.liked = true;
                        itembean.likes.add(like);
                    }
                }
            }
        }

        if (commentList != null) {
            for (FeedItemBean.Comments comments : commentList) {
                // Queued comments are matched to feeds by feedId and appended at the end. Comments
                // for feeds not in this list are ignored.
                FeedItemBean item = getFeedItemBean(feeds,comments.feedId);
                if (item != null) {
                   item.comments.add(comments);
                }
            }
        }

        if(delComment!=null){
            for (FeedItemBean.Comments comments : delComment) {
                FeedItemBean item = getFeedItemBean(feeds,comments.feedId);
                if(item != null){
                   Iterator<FeedItemBean.Comments> commentsIterator = item.comments.iterator();
                    while (commentsIterator.hasNext()){
                        FeedItemBean.Comments comments1 = commentsIterator.next();
                        if(comments1.id==comments.id){
                            commentsIterator.remove();
                        }
                    }
                }
            }
        }

    }

    public void addPhotoTakeGuideFeed(){
        // With an empty list the guide item is not added, so the empty page stays visible. It is
        // also skipped, and newPic cleared, when LocalPicUtil returns no pictures.
        if(mFeedItems.size() == 0){
            return;
        }
        FeedItemBean itemBean = new FeedItemBean();
        itemBean.view_type = 1;
        items = LocalPicUtil.getPicList();
        itemBean.items = items;
        if(itemBean.items!=null && itemBean.items.size()>0){
            newPic = true;

        }else{
            newPic = false;
            return;
        }
        int position = 0;
        // The guide item goes after the leading run of pinned feeds: feed_type 2 whose first image
        // config has top == 1. For example, [pinned, pinned, normal] gives position 2, and a
        // non-pinned first item gives 0.
        Iterator<FeedItemBean> iterator = mFeedItems.iterator();
        while (iterator.hasNext()){
              FeedItemBean mFeed = iterator.next();
            if(mFeed.feed_type!=2 || mFeed.imgList == null || mFeed.imgList.size()<=0 || mFeed.imgList.get(0).config == null || mFeed.imgList.get(0).config.top!=1){
                break;
            }
            position++;
        }

        mFeedItems.add(position,itemBean);
    }

    /**
     * Removes the first guide item (view_type 1), clears the saved picture list and newPic, and
     * posts the badge notice. The adapter is not notified here; callers do that.
     */
    private void removeLocalPicFeed(){
        Iterator<FeedItemBean> iterator = mFeedItems.iterator();
        while (iterator.hasNext()){
            FeedItemBean feed = iterator.next();
            if(feed.view_type == 1){
                iterator.remove();
                break;
            }
        }
        items = null;
        newPic = false;
        trigerHomeRedPointRefresh();
    }

    public void onLocalPicClose(){
        removeLocalPicFeed();
        mHomeAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first feed with the given id, or null when none matches.
     */
    private FeedItemBean getFeedItemBean(List<FeedItemBean> feeds, long feed_id) {
        for (FeedItemBean bean : feeds) {
            if (bean.id == feed_id) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 刷新界面
     */
    private void refreshListView() {
        // With items, it hides the empty page, stops the GIF loop, and sets pull-to-load from
        // isShowEnd. With none, it shows the animated empty page, schedules the GIF loop, hides
        // the end footer if it was showing, and disables load-more. The adapter is notified in
        // both cases.
        if (mFeedItems.size() > 0) {
            rl_empty_page.setVisibility(View.GONE);
            try2StopGif();
            listView.setVisibility(View.VISIBLE);
            mBannerView.setVisibility(View.VISIBLE);
            if(isShowEnd){
                listView.setPullLoadEnable(false);
            }else {
                listView.setPullLoadEnable(true);
            }
        } else {
            rl_empty_page.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            mBannerView.setVisibility(View.GONE);
            LogUtils.d(TAG,"SimpleDraweeViewUtils.showGif - R.drawable.familyalbum");
            // The GIF is addressed as a res-scheme URI whose path is the numeric drawable id,
            // which SimpleDraweeViewUtils then loads into the empty-page view.
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.familyalbum)).build();
            SimpleDraweeViewUtils.showGif(sd_feed_empty, uri);
            try2LoopGif();
            if(isShowEnd){
                mFeedEndView.setVisibility(View.GONE);
            }
            listView.setPullLoadEnable(false);
        }
        mHomeAdapter.notifyDataSetChanged();
    }

    public void try2LoopGif(){
        // Any pending start is dropped before scheduling a new one 9 * 1000 = 9000 ms later, so
        // repeated calls keep a single pending loop message.
        mHandler.removeMessages(StartAnimation);
        mHandler.sendEmptyMessageDelayed(StartAnimation, 9*1000);
    }

    /**
     * Restarts the empty-page animation and reschedules itself every 9 s while the view has a
     * controller. The loop ends only when try2StopGif or a later try2LoopGif removes the pending
     * message.
     */
    public void startGif(){
        if(sd_feed_empty!=null){
            DraweeController draweeController = sd_feed_empty.getController();
            if (draweeController != null) {
                Animatable animation = draweeController.getAnimatable();
                LogUtils.d(TAG,"startGif -- animation:" + animation);
                if (animation!=null){
                    animation.start();
                    LogUtils.d(TAG,"animation.start()");
                }
                mHandler.removeMessages(StartAnimation);
                mHandler.sendEmptyMessageDelayed(StartAnimation, 9*1000);
            }
        }
    }

    public void try2StopGif(){
        // Pending starts are removed before the stop is posted; otherwise a queued StartAnimation
        // could restart the animation after it stops.
        mHandler.removeMessages(StartAnimation);
        mHandler.sendEmptyMessage(StopAnimation);
    }

    public void stopGif(){
        LogUtils.d(TAG,"stopGif -- ");
        if(sd_feed_empty!=null){
            DraweeController draweeController = sd_feed_empty.getController();
            if (draweeController != null) {
                Animatable animation = draweeController.getAnimatable();
                if (animation!=null){
                    animation.stop();
                    LogUtils.d(TAG,"animation.stop()");
                }
            }
        }

    }

    @Override
    public void onRefresh() {
        // Without a network a toast is shown and stopRefresh is called so the pull header stops
        // spinning. Otherwise a REFRESH request is made with the current time as cursor.
        if(!NetUtils.hasNet()){
            Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();
            listView.stopRefresh();
        }else{
            getPresenter().getFeedData(System.currentTimeMillis(), REFRESH);
        }
    }

    @Override
    public void onLoadMore() {
        if(!NetUtils.hasNet()){
            Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();
            listView.stopLoadMore();
        }else{
            // Paging cursor is the feed_time of the last list item. A request is made only when
            // that time is positive.
            if (mFeedItems.size() > 0) {
                FeedItemBean feedItemBean = mFeedItems.get(mFeedItems.size() - 1);
                if (feedItemBean != null) {
                    long time = feedItemBean.feed_time;
                    if (time > 0) {
                        getPresenter().getFeedData(time, GET_MORE);
                    }
                }
            }
        }
    }

    @Override
    public void comment(int position, int offset, FeedItemBean item, FeedItemBean.Comments comments) {
        // Tapping one's own comment offers deletion instead of a reply, comparing both user ids as
        // strings. Other taps open HomeActivity's comment bar, or close it if the input is already
        // marked open.
        if (comments != null && String.valueOf(comments.user.user_id).equals(LoginRepository.getInstance().getUserId() + "")) {
            FeedPopDialog.showDeleteDialog(getActivity(), new FeedPopDialog.DeleteListener() {
                @Override
                public void delete() {
                    deleteComment(item, comments);
                }
            });
        } else {
            ((HomeActivity) getActivity()).showCommentView(item, comments);
            if (isShowInput) {
                hideSoftInput();
            } else {
                showSoftInput();
                if (comments == null) {
                    // Commenting on the feed itself targets its last row (endPosition - 1) plus
                    // the header count. Replying targets the tapped comment's row. For example,
                    // with 2 headers and endPosition 5, row 6 is scrolled to when the keyboard
                    // appears.
                    mSelectionPosition = item.endPosition - 1 + listView.getHeaderViewsCount();
                    mOffset = offset;
                } else {
                    mSelectionPosition = listView.getHeaderViewsCount() + position;
                    mOffset = offset;
                }
            }
        }
    }

    @Override
    public Activity getHostActivity() {
        return this.getActivity();
    }

    @Override
    public SocialContact.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void getFeedDataSuccess(int getType, List<FeedItemBean> feedList) {
        // Results that arrive after the fragment is detached are ignored, since the method touches
        // views and resources.
        if(isAdded()){
            String userId = LoginRepository.getInstance().getUserId()+"";
            boolean isNewFamilyAlbumUser = CacheVariableUtils.getInstance().isNewFamilyAlbumUser(userId);
            boolean hasShowFamilyAlbumOpenDialog = CacheVariableUtils.getInstance().hasShowFamilyAlbumOpenDialog(userId);
            boolean hasShowSocialUpgradeDialog = CacheVariableUtils.getInstance().hasShowSocialUpgrade2AlbumDialog(userId);
            // The upgrade dialog event is posted only when the user is not a new album user and
            // neither dialog has been shown before.
            if(!isNewFamilyAlbumUser && !hasShowFamilyAlbumOpenDialog && !hasShowSocialUpgradeDialog){
                RxBus.getDefault().post(new SocailUpgrade2Album());
            }

            LogUtils.d(TAG,"isNewFamilyAlbum:"+isNewFamilyAlbumUser
                    +",hasShowFamilyAlbumOpenDialog:"+hasShowFamilyAlbumOpenDialog
                    +",hasShowSocialUpgradeDialog:"+hasShowSocialUpgradeDialog);
            if(getType == REFRESH){
                newFeedFlag = false;
                SharePreferenceUtils.getInstance().setBooleanSP(LoginRepository.getInstance().getUserId()+"_NewFeed", false);
                trigerHomeRedPointRefresh();
            }
            loadBannerData();
            // REFRESH replaces the list and clears the end state. GET_MORE appends after stopping
            // the load-more indicator.
            if(getType == REFRESH){
                listView.onRefreshComplete();
                mFeedItems.clear();
                isShowEnd = false;
                mFeedEndView.setVisibility(View.GONE);
            }else{
                listView.stopLoadMore();
            }
            // Pending offline actions are applied to the incoming page before it joins the list,
            // matching what loadLocalData does for the cache.
            handlerFeed(feedList);
            mFeedItems.addAll(feedList);
            // The clear above removed unsent local feeds and the guide item, so after a refresh
            // they are put back.
            if(getType==REFRESH){
                loadLocalSendFailedFeeds();
                addPhotoTakeGuideFeed();
            }
            // An empty page from GET_MORE means there are no older feeds: load-more is disabled
            // and the end footer shown until the next refresh resets it.
            if(getType==GET_MORE && feedList!=null && feedList.size()==0){
                listView.setPullLoadEnable(false);
                isShowEnd = true;
                mFeedEndView.setVisibility(View.VISIBLE);
            }
            refreshListView();
            hasNewFeed = false;
        }
    }

    @Override
    public void getFeedDataFailed(int getType, int httpStatus,String errmessage) {
        // On failure only the matching indicator is stopped. The list keeps its current content.
        if(getType==REFRESH){
            listView.stopRefresh();
        }
        if(getType==GET_MORE){
            listView.stopLoadMore();
        }
        hasNewFeed = false;
    }

    private void deleteComment(final FeedItemBean item, final FeedItemBean.Comments comments) {
        // A local comment was never sent, so deleting its stored row is enough. A server comment
        // is recorded as a pending deletion, which makes handlerFeed hide it on reloads until the
        // queued task runs, and then queued.
        if (comments.isLocal) {
            TimeLineDao.getInstance().delCommentById(comments.id);
            item.comments.remove(comments);
            mHomeAdapter.notifyDataSetChanged();
        } else {
            TimeLineDao.getInstance().insertDelComment(comments.id, item.id, Long.parseLong(LoginRepository.getInstance().getUserId() + ""));
            SingleTaskPublic.DelCommentTask task = new SingleTaskPublic.DelCommentTask();
            task.commentId = comments.id;
            task.feedId = item.id;
            SingleTaskPublic.getInstance().addTask(task);
            item.comments.remove(comments);
            mHomeAdapter.notifyDataSetChanged();
        }
    }

    private void commentCommit(String commentText, final FeedItemBean item, FeedItemBean.User user2) {
        // Empty text is ignored and text over 1000 characters is rejected with a toast. Otherwise
        // the input is hidden and a local comment is built.
        if (!TextUtils.isEmpty(commentText)) {
            if (commentText.length() > 1000) {
                Toast.makeText(getActivity(), R.string.text_too_long, Toast.LENGTH_SHORT).show();
            } else {
                hideSoftInput();
                imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                final FeedItemBean.Comments comments = new FeedItemBean.Comments();
                // The current time in milliseconds serves as the temporary comment id. The same
                // value goes to the task as commentId, and the comment success broadcast later
                // replaces the list with server ids.
                comments.id = System.currentTimeMillis();
                comments.isLocal = true;
                comments.feedId = item.id;
                String userid = LoginRepository.getInstance().getUserId()+"";
                Member member = R1UserManager.getInstance().findMemberById(userid);
                comments.user.user_id = Long.parseLong(member.user_id);
                comments.user.head = member.photo;
                comments.user.role_name = member.role_name;
                comments.user.name = member.name;
                // replyId stays -1 when the comment is on the feed itself rather than a reply to a
                // user.
                long userId = -1;
                if (user2 != null) {
                    comments.reply_to.user_id = user2.user_id;
                    comments.reply_to.name = user2.name;
                    comments.reply_to.head = user2.head;
                    comments.reply_to.role_name = user2.role_name;
                    userId = user2.user_id;
                }
                comments.isLocal = true;
                comments.comment = commentText;
                comments.create_time = System.currentTimeMillis();
                comments.send_status = 2;
                comments.upload_num = 0;
                // The comment is stored in TimeLineDao before it is queued, so handlerFeed can
                // show it again after a reload if sending has not finished. It then appears in the
                // list at once.
                TimeLineDao.getInstance().insertComment(comments);
                SingleTaskPublic.CommentTask task = new SingleTaskPublic.CommentTask();
                task.feedId = item.id;
                task.replyId = userId;
                task.sendId = comments.user.user_id;
                task.text = comments.comment;
                task.commentId = comments.id;
                SingleTaskPublic.getInstance().addTask(task);
                item.comments.add(comments);
                mHomeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 重新发送动态
     * @param feed
     */
    @Override
    public void retry(final FeedItemBean feed) {
        FeedPopDialog.showRetryDialog(getActivity(), new FeedPopDialog.RetryListener() {
            @Override
            public void retry() {
                // Status 2 and upload_num 0 are persisted before queuing, so the stored row
                // matches the retried state.
                feed.send_status = 2;
                feed.upload_num = 0;
                TimeLineDao.getInstance().updateFeedById(feed.id,feed.send_status,feed.upload_num);
                // Video feeds (feed_type 3) are retried only if the local video file named in the
                // first image still exists; otherwise a toast is shown and nothing is queued.
                // Other feed types are queued as picture tasks.
                if (feed.feed_type == 3) {
                    File file = new File(feed.imgList.get(0).video_local);
                    if (file.exists()) {
                        SingleTaskPublic.VideoTask vt = new SingleTaskPublic.VideoTask();
                        vt.bean = feed;
                        SingleTaskPublic.getInstance().addTask(vt);
                        refreshListView();
                    }else{
                        Toast.makeText(getContext(),"该视频已删除...",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    SingleTaskPublic.PictureTask pt = new SingleTaskPublic.PictureTask();
                    pt.bean = feed;
                    SingleTaskPublic.getInstance().addTask(pt);
                    refreshListView();
                }
            }
        }, new FeedPopDialog.DeleteListener() {
            @Override
            public void delete() {
                FeedPopDialog.showDeleteConfirmDialog(getActivity(), new FeedPopDialog.DeleteListener() {
                    @Override
                    public void delete() {
                        deleteFeed(feed);
                    }
                });
            }
        });
    }

    /**
     * feed的popup单
     * @param feed
     */
    @Override
    public void pop(final FeedItemBean feed, View view, final Bitmap drawingCache) {
        // Ownership is decided by comparing the feed author's id and the login id as strings. The
        // popup's share, delete, comment, like and report actions all route back into this
        // fragment.
        popWindow = FeedPopWindow.showFeedPopup(getActivity(), feed.id, String.valueOf(feed.user.user_id).equals(LoginRepository.getInstance().getUserId()+""), feed.isLiked(), feed.isLocal, view, new FeedPopDialog.ShareListener() {

            @Override
            public void share() {
                TraceManager.getInstance().sendPing("moments", "click", "momentsmoreshare");
                FeedPopDialog.showShareDialog(getActivity(), "feedhome", drawingCache, shotLay, api, feed, null);
            }
        }, new FeedPopDialog.DeleteListener() {

            @Override
            public void delete() {
                FeedPopDialog.showDeleteConfirmDialog(getActivity(), new FeedPopDialog.DeleteListener() {

                    @Override
                    public void delete() {
                        deleteFeed(feed);

                    }
                });

            }
        }, new FeedPopDialog.CommentListener() {

            @Override
            public void feedcomment() {
                comment(0, -1, feed, null);
            }
        }, new FeedPopDialog.LikeListener() {

            @Override
            public void feedlike() {
                like(feed);

            }
        },new FeedPopDialog.ReportListener() {

            @Override
            public void feedReport() {
                report(feed.id);
            }
        });

    }

    /* 举报 */
    public void report(long id) {
        // The report result is read from the JSON "code": 200 means success; otherwise the server
        // "message" is shown if present, or a generic failure text. Callbacks after detach are
        // ignored.
        FeedsHttpManager.reportFeed(id, "feed", new HttpListener() {

            @Override
            public void onSuccess(Object... t) {
                if(isAdded()){
                    JSONObject response = (JSONObject) t[0];
                    if (response != null) {
                        try {
                            int code = response.getInt("code");
                            if (code == 200) {
                                Toast.makeText(getActivity(), R.string.report_success, Toast.LENGTH_SHORT).show();
                            } else {
                                if (response.has("message")) {
                                    Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.report_fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object... t) {
                if(isAdded()){
                    Toast.makeText(getActivity(), R.string.netfail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void deleteFeed(final FeedItemBean bean) {
        String videoPath = "";
        // The video file to remove is the first image's video_local when set and present on disk.
        // Otherwise it is SAVEVIDEOPATH + id + ".mp4" if that file exists; for example, id 123
        // gives 123.mp4 under that folder.
        if (bean.getImgList() != null && bean.getImgList().size() > 0 && !StringUtils.isEmpty(((FeedItemBean.Imgs) bean.getImgList().get(0)).video_local) && new File(((FeedItemBean.Imgs) bean.getImgList().get(0)).video_local).exists()) {
            videoPath = ((FeedItemBean.Imgs) bean.getImgList().get(0)).video_local;
        } else {
            String videoLocal = Constants.SAVEVIDEOPATH + bean.getId() + ".mp4";
            if (new File(videoLocal).exists()) {
                videoPath = videoLocal;
            }
        }
        // A local feed exists only in TimeLineDao, so its row is deleted. A server feed is
        // recorded as a pending deletion, which handlerFeed filters out, and a delete task is
        // queued. Both branches drop the item from the list and delete the video file.
        if (bean.isLocal) {
            TimeLineDao.getInstance().deleteFeedById(bean.id);
            mFeedItems.remove(bean);
            refreshListView();
            if (!StringUtils.isEmpty(videoPath)) {
                Files.deleteFile(videoPath);
            }
        } else {
            TimeLineDao.getInstance().insertDelFeed(bean.id, Long.parseLong(LoginRepository.getInstance().getUserId() + ""));
            mFeedItems.remove(bean);
            mHomeAdapter.notifyDataSetChanged();
            SingleTaskPublic.DelFeedTask task = new SingleTaskPublic.DelFeedTask();
            task.feedId = bean.id;
            SingleTaskPublic.getInstance().addTask(task);
            if (!StringUtils.isEmpty(videoPath)) {
                Files.deleteFile(videoPath);
            }
        }
    }

    private void hideSoftInput() {
        // Only the flag is cleared; the comment bar itself is hidden by HomeActivity, as in the
        // btn_send click path.
        isShowInput = false;
    }

    private void showSoftInput() {
        // The flag is set first, and HomeActivity is then asked to show its comment bar.
        isShowInput = true;
        ((HomeActivity) getActivity()).showComment();
    }

    @Override
    public void like(FeedItemBean feed) {
        // Each tap stores a new pending like row and queues a task, so handlerFeed toggles once
        // per stored row. like_id is the current time in milliseconds.
        FeedItemBean.Likes like = new FeedItemBean.Likes();
        String userid = LoginRepository.getInstance().getUserId()+"";
        Member member = R1UserManager.getInstance().findMemberById(userid);
        like.user_id = Long.parseLong(member.user_id);
        like.head = member.photo;
        like.feed_id = feed.id;
        like.like_id = System.currentTimeMillis();
        like.send_status = 2;
        like.isLocal = true;
        TimeLineDao.getInstance().insertLike(like);
        SingleTaskPublic.LikeTask task = new SingleTaskPublic.LikeTask();
        task.feedId = feed.id;
        task.user_id = like.user_id;
        task.like_id = like.like_id;
        SingleTaskPublic.getInstance().addTask(task);

        // The optimistic toggle follows. If the user is already in likes (last matching index),
        // that entry is removed and the count lowered. Otherwise the new like goes to the front
        // and the count rises. The like success broadcast later replaces these values.
        feed.liked = !feed.liked;

        int position = -1;
        for (int i = 0; i < feed.likes.size(); i++) {
            FeedItemBean.Likes likes = feed.likes.get(i);
            if(likes.user_id == like.user_id){
                position = i;
            }
        }

        if(position==-1){
            feed.likes.add(0,like);
            feed.like_count++;
        }else{
            feed.likes.remove(position);
            feed.like_count--;
        }

        mHomeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFeedAdd() {
        // The current time is saved as "CameraTime" before the dialog opens. onActivityResult
        // later rebuilds the camera photo path from the same key as SAVEPICPATH + time + ".jpg".
        SharePreferenceUtils.getInstance().setLongSP("CameraTime", System.currentTimeMillis());
        FeedAddDialog.showDialog(getActivity(),this,SharePreferenceUtils.getInstance().getLongSP("CameraTime", 0),null,1);
    }

    @Override
    public void onFeedPic(FeedItemBean bean) {
        // Closing or using the guide item removes it from the list, clears newPic and refreshes
        // the home badge. onFeedPic also opens the picture chooser with request code 18.
        LocalPicUtil.updatePicNum();
        mFeedItems.remove(bean);
        mHomeAdapter.notifyDataSetChanged();
        Intent intent = new Intent(getActivity(), ImageChooseActivity.class);
        intent.putExtra("choose_type", 1);
        intent.putExtra("show_type", 1);
        intent.putExtra("jump_type", 1);
        startActivityForResult(intent, 18);
        newPic = false;
        trigerHomeRedPointRefresh();
    }

    @Override
    public void onFeedDel(FeedItemBean bean) {
        LocalPicUtil.updatePicNum();
        mFeedItems.remove(bean);
        mHomeAdapter.notifyDataSetChanged();
        newPic = false;
        trigerHomeRedPointRefresh();
    }

    @Override
    public void onFeedReport(FeedItemBean bean) {
        report(bean.id);
    }

    /**
     * Posts a SocailNewsNotice on RxBus so listeners can redraw the home red dot from the flags
     * and counts stored in CacheVariableUtils.
     */
    private void trigerHomeRedPointRefresh(){
        RxBus.getDefault().post(new SocailNewsNotice());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes handled here: 17 publishes the camera photo; 19 crops the camera photo; 20
        // crops a picked image; 21 uploads the cropped banner; 22 publishes a picked video. Other
        // codes, including 18, fall through to default.
        switch (requestCode) {
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    if (Tools.hasSdcard()) {
                        // The photo path is rebuilt from the saved "CameraTime" value, so it
                        // matches the file name chosen when the camera was launched.
                        String path = Constants.SAVEPICPATH + SharePreferenceUtils.getInstance().getLongSP("CameraTime", 0) + ".jpg";
                        File tempFile = new File(path);
                        LogUtil.e(TAG, "[onActivityResult] path===" + path);

                        Uri mUri = Uri.fromFile(tempFile);
                        if (mUri != null) {

                            ImageUtil.insertToCamera(getActivity(), mUri);
                            ArrayList<String> strings = new ArrayList<>();
                            strings.add(path);
                            PublishActivity.toActivity(this.getActivity(), strings, 1);
                        }
                    } else {
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                    LocalPicUtil.updatePicNum();
                }
                break;
            case 19:
                if (resultCode == Activity.RESULT_OK) {
                    if (Tools.hasSdcard()) {
                        String path = Constants.SAVEPICPATH + SharePreferenceUtils.getInstance().getLongSP("CameraTime", 0) + ".jpg";
                        File tempFile = new File(path);
                        Uri mUri = Uri.fromFile(tempFile);
                        Tools.startCropHead(this, mUri);
                    } else {
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String path = getFilePath(uri);
                    // When the picked image has no resolvable file path, its content is copied
                    // into the disk cache under a timestamped .png name. The crop is then started
                    // on the picked URI.
                    if(StringUtils.isEmpty(path)){
                        path = Files.getFileDiskCache(getActivity())+"/"+System.currentTimeMillis()+".png";
                        writeBitmap(uri,path);
                    }
                    Tools.startCropHead(this, uri);
                }
                break;
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    if (Tools.hasSdcard()) {
                        if (data != null) {
                            // The crop result URI comes in the "data" extra, and its path is
                            // handed to uploadBanner.
                            final Uri mUri = data.getParcelableExtra("data");
                            uploadBanner(mUri.getPath());
                        }
                    } else {
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    if (Tools.hasSdcard()) {
                        if (data != null) {
                            final Uri mUri = data.getData();
                            String path = getFilePath(mUri);
                            LogUtil.e(TAG,"getimagepath=="+mUri.getPath());
                            // available() on a fresh FileInputStream is used as the file size. If
                            // the file cannot be opened, the size stays 0 and the video is
                            // published uncompressed.
                            int fileLen=0;
                            File file = new File(path);
                            try {
                                FileInputStream fis= new FileInputStream(file);
                                fileLen=fis.available();
                                LogUtil.e(TAG,"oriagena file size=="+fileLen);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            final String outputPath =Constants.SAVEVIDEOPATH+ System.currentTimeMillis()+"_compress.mp4";
                            if (mUri != null) {
                                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri));
                                // For example, 15,000,000 bytes is above 10,485,760, so the video
                                // is compressed to a timestamped _compress.mp4 in SAVEVIDEOPATH. A
                                // video of 8,000,000 bytes is published as is.
                                if(fileLen>VIDEO_COMPRESS_SIZE) {
                                    FFmpegUtils.compress(getContext(), path, outputPath, new ExecuteBinaryResponseHandler() {
                                        @Override
                                        public void onSuccess(String message) {
                                            LogUtil.e(TAG, "onSuccess===" + message);

                                            int fileLen = 0;
                                            File file = new File(path);
                                            try {
                                                FileInputStream fis = new FileInputStream(file);
                                                fileLen = fis.available();
                                                LogUtil.e(TAG, "compress file size==" + fileLen);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // the compressed copy is what gets published
                                            ArrayList<String> strings = new ArrayList<String>();
                                            strings.add(outputPath);
                                            PublishActivity.toActivity(getActivity(), strings, PublishActivity.FEED_VIDEO);
                                        }

                                        @Override
                                        public void onProgress(String message) {
                                            LogUtil.e(TAG, "onProgress===" + message);
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            LogUtil.e(TAG, "onFailure===" + message);
                                            Toast.makeText(getContext(), "视频压缩失败", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onStart() {
                                            LogUtil.e(TAG, "onStart===");
                                        }

                                        @Override
                                        public void onFinish() {
                                            LogUtil.e(TAG, "onFinish===");
                                        }
                                    });
                                    }else {
                                        ArrayList<String> strings = new ArrayList<String>();
                                        strings.add(path);
                                        PublishActivity.toActivity(getActivity(), strings, PublishActivity.FEED_VIDEO);
                                    }
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the target file if missing, then copies the URI's bytes into it in 1 KiB chunks.
     * Both streams are closed in finally. If no input stream can be opened, the file is left
     * empty.
     */
    private void writeBitmap(Uri uri,String path) {
        File file = new File(path);
        if(!file.exists()){
            try {
                    file.createNewFile();
            } catch (IOException e) {
                    e.printStackTrace();
            }
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = getInputStream(uri);
            fos = new FileOutputStream(file);
            byte[] b = new byte[1024];
            int len;
            if (is != null) {
                while ((len=is.read(b)) != -1) {
                    fos.write(b, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * file: URIs are opened directly; other schemes go through the ContentResolver. A missing file
     * gives null instead of an exception.
     */
    private InputStream getInputStream(Uri mUri) throws IOException {
        InputStream stream = null;
            try {
                stream = mUri.getScheme().equals("file") ? new FileInputStream(mUri.getPath()) : getActivity().getContentResolver().openInputStream(mUri);
            } catch (FileNotFoundException fnfe) {

            }
        return stream;
    }

    private void uploadBanner(String path) {
        if(!TextUtils.isEmpty(path)){
            mBannerImage.setVisibility(View.VISIBLE);
            // Absolute paths are local files. The cached image for that URI is evicted first, so a
            // new crop written to the same path is shown instead of the stale bitmap. Other values
            // are shown as URLs.
            if(path.startsWith("/")){
                File tmpFile = new File(path);
                boolean fileExist = tmpFile.exists();
                if(fileExist) {
                    Uri uri = Uri.fromFile(tmpFile);
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromCache(uri);
                    SimpleDraweeViewUtils.show(mBannerImage, uri);
                }
            }else{
                SimpleDraweeViewUtils.show(mBannerImage, path);
            }
            // inJustDecodeBounds makes decodeFile read only the image size into outWidth/outHeight
            // without allocating pixels. The size and path go into the queued banner upload task.
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            FeedItemBean.Imgs picBean = new FeedItemBean.Imgs();
            picBean.send_status = 0;
            picBean.upload_num = 0;
            picBean.localPath = path;
            NBSBitmapFactoryInstrumentation.decodeFile(picBean.localPath,newOpts);
            picBean.width = newOpts.outWidth;
            picBean.height = newOpts.outHeight;
            SingleTaskPublic.BannerPublicTask bannerPublicTask = new SingleTaskPublic.BannerPublicTask();
            bannerPublicTask.imgs = picBean;
            SingleTaskPublic.getInstance().addTask(bannerPublicTask);
        }
    }

    private String getFilePath(Uri mUri) {
        // file: URIs already carry the path. Others are resolved through the MediaStore DATA
        // column.
        return mUri.getScheme().equals("file") ? mUri.getPath() : getFilePathByUri(mUri);
    }

    private String getFilePathByUri(Uri mUri) {
        String imgPath = "";

        ContentResolver mContentResolver = getActivity().getContentResolver();
        // Returns "" when the query finds no row or the cursor is null. The cursor is closed in
        // both cases.
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = mContentResolver.query(mUri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }

        return imgPath;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                Intent intent = new Intent(getActivity(), FeedCommentListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_send:
                // The send button's tag carries a FeedTag. A non-null comment means a reply to
                // that comment's author; otherwise the comment goes on the feed itself. The
                // comment bar is hidden afterwards.
                FeedTag  tag = (FeedTag)v.getTag();
                FeedItemBean itembean = tag.feedItemBean;
                FeedItemBean.Comments comment = tag.comments;
                String text = tag.text;
                if (comment != null) {
                    commentCommit(text, itembean, comment.user);
                } else {
                    commentCommit(text, itembean, null);
                }
                ((HomeActivity) getActivity()).hideComment();
                break;
            case R.id.iv_leftBtn:
                TraceManager.getInstance().sendPing("moments", "click", "momentsnotice");
                Intent intentf = new Intent(getActivity(), FeedCommentListActivity.class);
                startActivity(intentf);
                break;
            case R.id.iv_upload:
                TraceManager.getInstance().sendPing("moments", "click", "momentspublish");
                // The upload button and the banner both store "CameraTime" before opening
                // FeedAddDialog. They differ only in the last argument, 1 versus 3.
                SharePreferenceUtils.getInstance().setLongSP("CameraTime", System.currentTimeMillis());
                FeedAddDialog.showDialog(getActivity(),this,SharePreferenceUtils.getInstance().getLongSP("CameraTime", 0),null,1);
                break;
            case R.id.feed_banner_image:
                SharePreferenceUtils.getInstance().setLongSP("CameraTime", System.currentTimeMillis());
                FeedAddDialog.showDialog(getActivity(),this,SharePreferenceUtils.getInstance().getLongSP("CameraTime", 0),null,3);
                break;
            case R.id.tv_btn_upload:
                TraceManager.getInstance().sendPing("moments", "click", "momentsfirstpublish");
                Intent intent1 = new Intent(getActivity(), ImageChooseActivity.class);
                intent1.putExtra("choose_type", 1);
                intent1.putExtra("show_type", 1);
                intent1.putExtra("jump_type", 1);
                LocalPicUtil.updatePicNum();
                // The guide item is removed before the chooser opens, as in onFeedPic.
                onLocalPicClose();
                startActivityForResult(intent1, 18);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void onNewIntent(Intent intent) {
        // Feeds passed back through the intent are inserted at time-sorted positions, skipping any
        // already present. The list is refreshed, and the last inserted feed's startPosition is
        // scrolled to.
        List<FeedItemBean> feedBeans = (List<FeedItemBean>) intent.getSerializableExtra(FEED);
        boolean isRefresh = intent.getBooleanExtra(IS_REFRESH, false);
        if (isRefresh && feedBeans != null && feedBeans.size() > 0) {
            FeedItemBean toScroll = null;
            for (int i = 0; i < feedBeans.size(); i++) {
                FeedItemBean toAddBean = feedBeans.get(i);
                int position = findPosition(toAddBean);
                add2FeedItemsArray(toAddBean, position);
                toScroll = toAddBean;
            }
            refreshListView();
            final int position = toScroll.startPosition;
            // The 200 ms delay gives the list time to lay out the new rows before setSelection.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.requestFocusFromTouch();
                    listView.setSelection(position);
                }
            }, 200);
        }
    }

    public void add2FeedItemsArray(FeedItemBean toAddBean, int position) {
        // Inserts only when the feed is not already present, so replaying the same feeds, for
        // example after a refresh, does not duplicate rows.
        if (!isContainInArray(toAddBean)) {
            mFeedItems.add(position, toAddBean);
            LogUtils.d(TAG,"add2FeedItemsArray:"+toAddBean.getId()+",position:"+position);
        }
    }

    public boolean isContainInArray(FeedItemBean itemBean){
        // A feed counts as present if the same object is in the list or an item has the same
        // non-zero id. Items with id 0 match only by identity.
        boolean contains = false;
        for(int i=0;i<mFeedItems.size();i++){
            FeedItemBean item = mFeedItems.get(i);
            if(item==itemBean){
                contains = true;
                break;
            }
            if(item.getId()!=0 && item.getId()==itemBean.getId()){
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 找出feed 定位插入的位置
     *
     * @return
     */
    public int findPosition(FeedItemBean toAddFeed) {
        // Finds the insert index for a list sorted newest first by feed_time, then
        // feed_create_time. Guide items are passed over. For example, times [900, 800, 700] and a
        // new 750 give index 2. On a tie, a new create_time greater than or equal to the existing
        // one goes before that item.
        int position = 0;
        for (int i = 0; i < mFeedItems.size(); i++) {
            FeedItemBean mFeed = mFeedItems.get(i);
            if(mFeed.view_type == 1){
                position+=1;
                continue;
            }
            if (toAddFeed.feed_time < mFeed.feed_time) {
                position+=1;
            } else if (toAddFeed.feed_time == mFeed.feed_time) {
                if (toAddFeed.feed_create_time < mFeed.feed_create_time) {
                    position+=1;
                } else {
                    position=i;
                    break;
                }
            } else {
                position=i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // Teardown mirrors setup: GIF messages are stopped, the local receiver is unregistered,
        // the background drawable's callback is released, the WeChat API is detached, RxBus
        // subscriptions are cleared, and the presenter unsubscribes before super.onDestroy().
        try2StopGif();
        if(mReceiver!=null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        if(bgLayout!=null){
            Drawable d = bgLayout.getBackground();
            if (d != null)
                d.setCallback(null);
            bgLayout.setBackgroundDrawable(null);
        }
        api.detach();
        compositeSubscription.clear();
        getPresenter().unsubscribe();
        super.onDestroy();
    }

    /**
     * Attached to the send button as its tag. comments null means the text is a comment on
     * feedItemBean itself rather than a reply.
     */
    public static class FeedTag {
        public FeedItemBean feedItemBean;
        public FeedItemBean.Comments comments;
        public String text;
    }

    @Override
    public void onFeedDelete(FeedItemBean bean) {
        // Deletion from a feed row goes through the same confirm dialog and deleteFeed path as the
        // popup menu.
        FeedPopDialog.showDeleteConfirmDialog(getActivity(), new FeedPopDialog.DeleteListener() {
            @Override
            public void delete() {
                deleteFeed(bean);
            }
        });
    }
}
