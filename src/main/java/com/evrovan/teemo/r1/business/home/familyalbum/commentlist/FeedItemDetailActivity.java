/*
 * Shows one family-album feed post with its likes and comments, and lets the user like, comment,
 * reply, delete, report and share it. onCreate reads the notification bean from the intent and
 * builds a header view plus a comment list; getItemDetail then loads the feed over HTTP, merges
 * this user's pending local likes, comments and deletions from TimeLineDao, and fills commentList
 * and the header. User actions update the shown feed at once, store a local record in TimeLineDao
 * and queue a task on SingleTaskPublic. Local broadcasts patch the same itemDetailBean and
 * commentList state. A global-layout listener infers the soft keyboard from a height difference
 * and scrolls the tapped comment, recorded in mSelectionPosition and mOffset, just above the input
 * bar.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.commentlist;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseActivity;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.home.mine.baby.BabyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.FamilyInfoActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.SocialFragment;
import com.evrovan.teemo.r1.business.videoplay.VideoActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.social.TimeLineDao;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.social.bean.FeedCommentItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.bean.social.httptmp.FeedsHttpManager;
import com.evrovan.teemo.r1.bean.social.httptmp.HttpListener;
import com.evrovan.teemo.r1.bean.social.httptmp.HttpListeners;
import com.evrovan.teemo.r1.bean.social.httptmp.SingleTaskPublic;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.FamilyUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.view.AutoWrapLinearlayout;
import com.evrovan.teemo.r1.view.FeedDataView;
import com.evrovan.teemo.r1.view.FeedPopDialog;
import com.evrovan.teemo.r1.view.FeedPopWindow;
import com.evrovan.teemo.r1.view.ImageGridLayout;
import com.evrovan.teemo.r1.view.waterfall.PullLoadListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItemDetailActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = FeedItemDetailActivity.class.getSimpleName();
    private PullLoadListView mListView;
    private ListAdapter mAdapter;
    private EditText et_sendmessage;
    private RelativeLayout rl_bottom;
    private Button btn_send;
    private ImageView back;
    private TextView title;
    /**
     * Registered in onCreate and unregistered in onDestroy on the LocalBroadcastManager.
     */
    private MyReceiver mReceiver;
    private IWXAPI api;
    /**
     * Comes from the "Bean" intent extra; supplies the feed id, the sender used for the
     * auto-opened reply, and the comment id to scroll to.
     */
    private FeedCommentItemBean itemBean;
    /**
     * The feed loaded by getItemDetail. It stays null until that call succeeds, which is why the
     * refresh methods and the receiver check it first.
     */
    private FeedItemBean itemDetailBean;
    private View headerView;
    private SimpleDraweeView iv_head;
    private ImageGridLayout rl_lay;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;
    private ImageView iv_video_play;
    private AutoWrapLinearlayout layout;
    private FrameLayout shotLay;
    private ImageView triangle_review;
    private View like_lay;
    /**
     * Backing list of ListAdapter. Kept alongside itemDetailBean.comments, and every add or remove
     * here is paired with one there, except comments pushed through timeline_news.
     */
    private List<FeedItemBean.Comments> commentList = new ArrayList<>();
    /**
     * List position that includes the header views. Only values above 0 trigger a scroll, and it
     * is set to -1 after use so later layout passes do not scroll again.
     */
    private int mSelectionPosition;
    private FeedPopWindow popWindow;
    /**
     * Set when a profile screen is started and cleared in onResume. While true, taps on comment
     * rows are ignored.
     */
    private boolean jumpProfile = false;
    /**
     * Taken from the "Input" extra. It makes the reply box open once after loading, and it is
     * cleared in onPause.
     */
    private boolean inputFlag = false;
    /**
     * Tracks whether the comment box is in its open state. delOrComment reads it to choose between
     * opening and closing the box.
     */
    private boolean isShowInput = false;
    private RelativeLayout rl_bg;
    private ImageView iv_bg;
    private RelativeLayout rl_nodata_bg;
    /**
     * Set on every ACTION_DOWN by dispatchTouchEvent. It is true only when the touch began above
     * the bottom input bar.
     */
    private boolean canTouch;
    private Handler handler = new Handler();
    /**
     * Makes sure the delayed auto-open of the reply box is posted no more than once.
     */
    private boolean isCachePop = false;
    private TextView tv_nodata;
    /**
     * Pixel threshold read from R.dimen.change_height. A root-minus-content height difference
     * above it is taken to mean the keyboard is showing.
     */
    private static int CHANGE_HEIGHT;
    /**
     * Height of the tapped comment row, recorded in getView. It is subtracted from the scroll
     * target so the whole row clears the input bar.
     */
    private int mOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initData must run before initView, because initView starts the fetch
        // with itemBean and the layout listener reads CHANGE_HEIGHT. setupView needs the views
        // from initView, and the receiver is registered last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        regToWx();
        initData();
        initView();
        setupView();
        registerReceiver();
    }

    private void regToWx() {
        // Builds the IWXAPI handle that the share dialog receives and onDestroy detaches.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }


    /**
     * Reads the intent extras, creates the adapter and loads the keyboard threshold.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            inputFlag = intent.getBooleanExtra("Input", false);
            itemBean = (FeedCommentItemBean) intent.getSerializableExtra("Bean");
        }

        // The caller must supply the "Bean" extra, since itemBean is dereferenced here.
        LogUtil.e(TAG, "[initData] feedId=====" + itemBean.getFeed_id());

        mAdapter = new ListAdapter(this);
        CHANGE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.change_height);
    }

    @SuppressLint("InflateParams")
    private void initView() {
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        back = (ImageView) findViewById(R.id.activity_base_title_left_iv);
        title = (TextView) findViewById(R.id.activity_base_title_tv);

        // Inflated with no parent because it becomes a list header, which is why the lint warning
        // is suppressed.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_feeditem_detail, null);
        iv_head = (SimpleDraweeView) headerView.findViewById(R.id.iv_head);
        rl_lay = (ImageGridLayout) headerView.findViewById(R.id.feed_add_lay);

        iv_video_play = (ImageView) headerView.findViewById(R.id.iv_video_play);
        // Starts hidden; refreshHeaderView shows it only for a single-image post of feed type 3.
        iv_video_play.setVisibility(View.GONE);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        layout = (AutoWrapLinearlayout) headerView.findViewById(R.id.awll_like);
        // Looked up in the activity layout, not the header. It is handed to the share dialog.
        shotLay = (FrameLayout) findViewById(R.id.shot_lay);

        triangle_review = (ImageView) headerView.findViewById(R.id.triangle_review);
        like_lay = headerView.findViewById(R.id.feed_like_lay);

        // A white spacer of foot_height pixels, added as the list footer.
        View footView = new View(this);
        footView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.foot_height));
        footView.setBackgroundColor(0xffffffff);

        mListView = (PullLoadListView) findViewById(R.id.listview);
        mListView.setBackgroundColor(0xffffffff);
        // Pull-to-refresh and load-more are off, so all data comes from the single fetch and the
        // broadcasts.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.onRefreshComplete();
        // Header and footer are added before setupView sets the adapter. Because the header comes
        // first, every adapter position is shifted by getHeaderViewsCount, and the selection code
        // accounts for that.
        mListView.addHeaderView(headerView);
        mListView.addFooterView(footView);

        applyScrollListener();

        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_bottom.setVisibility(View.VISIBLE);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);


        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);

        et_sendmessage.setFocusable(true);
        et_sendmessage.setFocusableInTouchMode(true);
        et_sendmessage.requestFocus();

        et_sendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Send is enabled whenever the text is non-empty. Whitespace alone still enables it,
            // but comment() trims the text and ignores an empty result.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    btn_send.setEnabled(false);
                } else {
                    btn_send.setEnabled(true);
                }
            }
        });

        rl_nodata_bg = (RelativeLayout) findViewById(R.id.rl_nodata_bg);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        // The no-data overlay stays visible until the fetch succeeds; onSuccess hides it, and
        // error paths show it again with a message.
        rl_nodata_bg.setVisibility(View.VISIBLE);

        iv_bg = (ImageView) findViewById(R.id.iv_bg);

        rl_bg.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onGlobalLayout() {
                                // Root height minus content height. For example, a root of 1920 px
                                // with rl_bg at 1100 px gives 820, which counts as keyboard-up
                                // when it exceeds CHANGE_HEIGHT.
                                int heightDiff = rl_bg.getRootView().getHeight() - rl_bg.getHeight();

                                //取得屏幕的可显示的窗口区域区域
                                Rect r = new Rect();
                                rl_bg.getWindowVisibleDisplayFrame(r);
                                // The visible window height, used to place the selected row above
                                // the input bar.
                                int visibleHeight = r.height();

                                if (heightDiff > CHANGE_HEIGHT) { // probably a keyboard...
                                    LogUtil.e(TAG, "[initView] onGlobalLayout mSelectionPosition===" + mSelectionPosition + ", y==" + (visibleHeight - iv_bg.getHeight() - rl_bottom.getHeight() - mOffset)
                                            + "\n visibleHeight==" + visibleHeight + "\n iv_bg.getheight==" + iv_bg.getHeight() + "\n rl_bottom.getheight==" + rl_bottom.getHeight()
                                            + "\n offset====" + mOffset);
                                    if (mSelectionPosition > 0) {
                                        // Places the row so its bottom meets the top of the input
                                        // bar. For example, visibleHeight 1000, iv_bg 100,
                                        // rl_bottom 120 and mOffset 150 give a row top at 630, so
                                        // the row ends at 780, which is 1000 minus 100 minus 120.
                                        mListView.setSelectionFromTop(mSelectionPosition, visibleHeight - iv_bg.getHeight() - rl_bottom.getHeight() - mOffset);
                                        mSelectionPosition = -1;
                                    }

                                    // Runs on every layout pass while the keyboard is up, so the
                                    // box stays focused and isShowInput stays true.
                                    showCommentSoftInput();
                                } else {
                                    // Runs on every layout pass while the keyboard is down.
                                    // Because hideCommentSoftInput clears the text, an unsent
                                    // draft is lost when the keyboard closes.
                                    hideCommentSoftInput();
                                    if (!inputFlag && mSelectionPosition > 0) {
                                        // Without the keyboard, the row after the selection is
                                        // placed at the input bar height, with no row-height
                                        // offset.
                                        mListView.setSelectionFromTop(mSelectionPosition + 1, visibleHeight - iv_bg.getHeight() - rl_bottom.getHeight());
                                        mSelectionPosition = -1;
                                    }
                                }
                            }
                        });
        if (itemBean != null) {
            // Starts the only server fetch. Everything else on this screen waits for its result.
            getItemDetail(itemBean.getFeed_id(), itemBean.sender.user_id);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child consumed reach here. On ACTION_UP the keyboard is hidden if
        // the focused view is an EditText and the touch fell outside it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (canTouch) {
                hideorviewSoftinput(getCurrentFocus(), event, this);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns true only when the keyboard was hidden.
     */
    public static boolean hideorviewSoftinput(View v, MotionEvent event, Context ctx) {
        boolean isshow = false;
        if (isShouldHideInput(v, event)) {
            isshow = true;
            hideSoftInput(v.getWindowToken(), ctx);
        }
        return isshow;
    }

    public static void hideSoftInput(IBinder token, Context ctx) {
        // A null token, meaning the view is not attached, makes this a no-op.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isShouldHideInput(View v, MotionEvent event) {
        boolean res = false;
        // A null view, or one that is not an EditText, returns false, so nothing gets hidden.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Uses strict comparisons, so a touch exactly on the EditText's edge counts as outside
            // it and hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                res = false;
            } else {
                res = true;
            }
        }
        return res;
    }


    /**
     * Pauses image loading while the list is scrolling
     */
    private void applyScrollListener() {
        // Both flags are true, so loading pauses during touch scrolls and during flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void setupView() {
        back.setOnClickListener(this);
        title.setText("详细信息");
        rl_bg.setBackgroundColor(Color.WHITE);
        // A cache color hint of 0 and a transparent selector keep the list's own white background
        // visible on scroll and tap.
        mListView.setCacheColorHint(0);
        mListView.setSelector(R.color.transparent);
        // Set only after initView has added the header and footer.
        mListView.setAdapter(mAdapter);

    }

    /**
     * 注册广播接受者
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for five actions: a timeline push, like success, comment success, comment-delete
        // success and feed-delete success. MyReceiver handles the first four; none of its branches
        // matches the feed-delete action.
        filter.addAction("com.evrovan.r1.tcp.action.timeline_news");
        filter.addAction("com.evrovan.r1.feed.like.action.success");
        filter.addAction("com.evrovan.r1.feed.comment.action.success");
        filter.addAction("com.evrovan.r1.feed.comment.delete.action.success");
        filter.addAction("com.evrovan.r1.feed.delete.action.success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Applies this user's pending offline changes, stored in TimeLineDao, to the freshly loaded
     * feed, so that queued actions that have not reached the server still show.
     */
    private void handlerFeed() {
        if (itemDetailBean != null) {
            List<FeedItemBean.Likes> sendLike = TimeLineDao.getInstance().getSendLike(LoginRepository.getInstance().getUserId() + "");
            LinkedList<FeedItemBean.Comments> commentses = TimeLineDao.getInstance().getSendComment(LoginRepository.getInstance().getUserId() + "");
            LinkedList<FeedItemBean.Comments> delComment = TimeLineDao.getInstance().getDelComment(LoginRepository.getInstance().getUserId() + "");
            if (sendLike != null) {
                for (FeedItemBean.Likes like : sendLike) {
                    // Each stored like for this feed acts as a toggle. If the user is already in
                    // likes, the like is removed and the count goes down; otherwise it is added
                    // and the count goes up. For example, a server count of 5 that includes the
                    // user, plus one stored like, becomes 4 with liked false.
                    if (itemDetailBean.id == like.feed_id) {
                        int position = -1;
                        for (int i = 0; i < itemDetailBean.likes.size(); i++) {
                            FeedItemBean.Likes likes = itemDetailBean.likes.get(i);
                            if (likes.user_id == like.user_id) {
                                position = i;
                            }
                        }
                        if (position < 0) {
                            itemDetailBean.like_count++;
                            itemDetailBean.liked = true;
                            itemDetailBean.likes.add(like);
                        } else {
                            itemDetailBean.like_count--;
                            itemDetailBean.liked = false;
                            itemDetailBean.likes.remove(position);
                        }
                    }
                }
            }

            if (commentses != null) {
                for (FeedItemBean.Comments comments : commentses) {
                    if (itemDetailBean.id == comments.feedId) {
                        // Added to both lists. The caller then clears commentList and refills it
                        // from itemDetailBean.comments, so these comments reach the screen through
                        // the latter.
                        itemDetailBean.comments.add(comments);

                        commentList.add(comments);
                    }
                }
            }

            if (delComment != null) {
                for (FeedItemBean.Comments comments : delComment) {
                    if (itemDetailBean.id == comments.feedId) {
                        // Removes every comment whose id matches a pending deletion, in both
                        // lists.
                        Iterator<FeedItemBean.Comments> commentsIterator = itemDetailBean.comments.iterator();
                        while (commentsIterator.hasNext()) {
                            FeedItemBean.Comments comments1 = commentsIterator.next();
                            if (comments1.id == comments.id) {
                                commentsIterator.remove();
                            }
                        }

                        Iterator<FeedItemBean.Comments> commentsIterator1 = commentList.iterator();
                        while (commentsIterator1.hasNext()) {
                            FeedItemBean.Comments comments1 = commentsIterator1.next();
                            if (comments1.id == comments.id) {
                                commentsIterator1.remove();
                            }
                        }
                    }
                }
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag so comment rows respond again after coming back from a profile screen.
        jumpProfile = false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before any child sees the touch. An ACTION_DOWN above the top of the input bar
        // closes the box and the keyboard and allows onTouchEvent to act; any other ACTION_DOWN
        // blocks it.
        int[] location = new int[2];
        rl_bottom.getLocationInWindow(location);
        int top = location[1];
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getRawY() < top) {
                // Also clears the typed text, because hideCommentSoftInput empties the EditText.
                hideCommentSoftInput();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
                setCanTouch(true);
            } else {
                setCanTouch(false);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setCanTouch(boolean touchCan) {
        canTouch = touchCan;
    }

    private void getItemDetail(long feedId, long senderId) {
        FeedsHttpManager.getTimeLineItem(feedId, senderId, new HttpListeners() {
            @Override
            public void onSuccess(Object... values) {
                rl_nodata_bg.setVisibility(View.GONE);
                // values[0] is taken to be the FeedItemBean.
                itemDetailBean = (FeedItemBean) values[0];

                // Only feed types 1 and 3 are shown. Any other type shows the unsupported message
                // and returns before the header or list is filled.
                if (itemDetailBean.getFeed_type() != 1 && itemDetailBean.getFeed_type() != 3) {
                    tv_nodata.setText(R.string.unsupport);
                    rl_nodata_bg.setVisibility(View.VISIBLE);
                    return;
                }
                // Must run before the copy below, so pending local likes, comments and deletions
                // are included.
                handlerFeed();

                commentList.clear();
                commentList.addAll(itemDetailBean.getComments());
                mAdapter.notifyDataSetChanged();
                for (int i = 0; i < commentList.size(); i++) {
                    LogUtil.e(TAG, "[onSuccess] " + commentList.get(i).id + ", commentid===" + itemBean.getComment_id());
                    // Finds the comment named in the notification. If several match, the last one
                    // wins. The position includes the headers: with one header view and a match at
                    // index 2, it becomes 3.
                    if (itemBean.getComment_id() == commentList.get(i).id) {
                        mSelectionPosition = mListView.getHeaderViewsCount() + i;
                    }
                }
                // With no match, mSelectionPosition keeps its earlier value, which is 0 on first
                // load.
                mListView.setSelection(mSelectionPosition);
                refreshHeaderView();


                if (inputFlag && !isCachePop) {
                    // After 500 ms, opens the reply box aimed at the notification's sender. Name,
                    // role and icon are resolved through FamilyUtils, Send stays disabled until
                    // text is typed, and position -1 leaves the scroll target unchanged.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FeedItemBean.Comments comment = new FeedItemBean.Comments();
                            comment.user.user_id = itemBean.sender.user_id;
                            comment.user.name = FamilyUtils.getUserName(itemBean.sender.user_id + "");
                            comment.user.role_name = FamilyUtils.getUserRole(itemBean.sender.user_id + "");
                            comment.user.head = FamilyUtils.getUserIcon(itemBean.sender.user_id + "");
                            btn_send.setEnabled(false);
                            delOrComment(comment, -1, mOffset);
                        }
                    }, 500);
                    isCachePop = true;
                }
            }

            @Override
            public void onFailure(Object... values) {
                if (values != null && values.length == 1) {
                    MyHttpException exception = (MyHttpException) values[0];
                    // Only code 300001 switches the overlay to the feed-deleted text. Other
                    // failures leave the overlay as initView left it.
                    if (exception.code == 300001) {
                        tv_nodata.setText(R.string.feed_del);
                        rl_nodata_bg.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Object... values) {
                // Any error shows the feed-deleted text.
                tv_nodata.setText(R.string.feed_del);
                rl_nodata_bg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the header from itemDetailBean: avatar, display name, time, images, text, and then the
     * like row.
     */
    private void refreshHeaderView() {
        if (itemDetailBean != null) {
            FeedItemBean.User user = itemDetailBean.getUser();
            iv_head.setImageURI(user.get200Icon());
            tv_name.setText(FeedDataView.getString(user.role_name, user.name, user.user_id));
            tv_time.setText(TimestampUtils.getTimeString(itemDetailBean.getCreate_time()));

            List<FeedItemBean.Imgs> imgses = itemDetailBean.getImgList();
            // A single image sets the grid's aspect ratio from the image and is passed 1.2 where
            // the multi-image path passes 1.0.
            if (imgses != null && imgses.size() == 1) {
                final FeedItemBean.Imgs img = imgses.get(0);
                rl_lay.setAspectRatio(img.width, img.height);
                SimpleDraweeView iamgeView = new SimpleDraweeView(this);
                FeedDataView.setImageView(iamgeView, img, itemDetailBean.isLocal, 1.2, 0, itemDetailBean, null, screenWidth);
                rl_lay.removeAllViews();
                rl_lay.addView(iamgeView);

                if (itemDetailBean.getFeed_type() == 3) {
                    iv_video_play.setVisibility(View.VISIBLE);
                    iv_video_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(FeedItemDetailActivity.this, VideoActivity.class);

                            String video_path = "";
                            // Prefers a saved copy named SAVEVIDEOPATH plus the feed id plus
                            // ".mp4". Otherwise it plays the first image's video_url.
                            File file = new File(Constants.SAVEVIDEOPATH + itemDetailBean.getId() + ".mp4");
                            if (file.exists()) {
                                video_path = Constants.SAVEVIDEOPATH + itemDetailBean.getId() + ".mp4";
                            } else {
                                video_path = itemDetailBean.getImgList().get(0).video_url;
                            }

                            LogUtil.e(TAG, "video_path === " + video_path);
                            intent.putExtra("Path", video_path);
                            intent.putExtra("FeedId", itemDetailBean.getId());
                            startActivity(intent);
                        }
                    });
                } else {
                    iv_video_play.setVisibility(View.GONE);
                }

            } else if (imgses != null) {
                rl_lay.removeAllViews();
                for (int i = 0; i < imgses.size(); i++) {
                    FeedItemBean.Imgs img = imgses.get(i);
                    SimpleDraweeView iamgeView = new SimpleDraweeView(this);
                    FeedDataView.setImageView(iamgeView, img, itemDetailBean.isLocal, 1.0, i, itemDetailBean, null, screenWidth);
                    rl_lay.addView(iamgeView);
                }
            }

            // An empty description shows a placeholder in grey (#999999), with a different
            // placeholder for video posts. Real text is drawn in #333333.
            if (TextUtils.isEmpty(itemDetailBean.getDesc())) {
                if (itemDetailBean.getFeed_type() == 3) {
                    tv_content.setText(R.string.feed_default_video_empty);
                } else {
                    tv_content.setText(R.string.feed_default_empty);
                }
                tv_content.setTextColor(Color.parseColor("#999999"));
            } else {
                tv_content.setText(itemDetailBean.getDesc());
                tv_content.setTextColor(Color.parseColor("#333333"));
            }
            refreshLikeView();
        }
    }

    /**
     * Rebuilds the likers row from itemDetailBean.likes.
     */
    private void refreshLikeView() {
        if (itemDetailBean != null) {
            // The pointer triangle hides only when there are no likes and no comments.
            if (itemDetailBean.like_count == 0 && (itemDetailBean.comments == null || itemDetailBean.comments.size() == 0)) {
                triangle_review.setVisibility(View.GONE);
            } else {
                triangle_review.setVisibility(View.VISIBLE);
            }

            if (itemDetailBean.like_count == 0) {
                like_lay.setVisibility(View.GONE);
            } else {
                like_lay.setVisibility(View.VISIBLE);
            }
            layout.removeAllViews();
            if (itemDetailBean.likes != null) {
                for (int i = 0; i < itemDetailBean.likes.size(); i++) {
                    long userId = itemDetailBean.likes.get(i).user_id;
                    // Likers not found by R1UserManager, or with an empty display name, get no
                    // label, so fewer names can appear than like_count.
                    Member member = R1UserManager.getInstance().findMemberById(userId + "");
                    String showName = member != null ? FeedDataView.getString(member.role_name, member.name, Long.valueOf(member.user_id)) : null;
                    if (member != null && !TextUtils.isEmpty(showName)) {
                        TextView tv = new TextView(this);
                        tv.setText(showName);
                        tv.setTextColor(getResources().getColor(R.color.color_4D90FC));
                        tv.setTextSize(14);
                        tv.setMaxLines(1);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTag(itemDetailBean.likes.get(i).user_id);
                        layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // The index is captured, and the user id is read from likes when the tap
                        // happens.
                        final int num = i;
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jumpProfile(String.valueOf(itemDetailBean.likes.get(num).user_id));
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.btn_send:
                LogUtil.e(TAG, "[onClick] btn_send");
                // The send button's tag holds the reply target set by delOrComment. A null tag
                // means a top-level comment.
                FeedItemBean.Comments comment = (FeedItemBean.Comments) v.getTag();
                String content = et_sendmessage.getText().toString().trim();
                if (comment != null) {
                    comment(content, comment.user);
                } else {
                    comment(content, null);
                }
                break;
            case R.id.iv_like:
                like();
                break;
            case R.id.rl_info:
                jumpProfile(String.valueOf(itemDetailBean.user.user_id));
                break;
            case R.id.feed_add_lay:
                final Object o = v.getTag();
                if (o != null) {
                    FeedDataView.jumpBigPicture(this, "feed_detail", (FeedItemBean.Photos) o);
                }
                break;
            case R.id.feed_more_btn:
                // The popup receives whether the logged-in user owns the feed, whether it is
                // liked, and whether it is local, along with callbacks for share, delete, comment,
                // like and report.
                popWindow = FeedPopWindow.showFeedPopup(FeedItemDetailActivity.this, itemDetailBean.id, String.valueOf(itemDetailBean.user.user_id).equals(LoginRepository.getInstance().getUserId() + ""), itemDetailBean.isLiked(), itemDetailBean.isLocal, v,
                        new FeedPopDialog.ShareListener() {
                            @Override
                            public void share() {
                                FeedPopDialog.showShareDialog(FeedItemDetailActivity.this, "feedhome", rl_lay.getDrawingCache(), shotLay, api, itemDetailBean, null);
                            }
                        }, new FeedPopDialog.DeleteListener() {
                            @Override
                            public void delete() {
                                // Delete asks for confirmation a second time before deleteFeed
                                // runs.
                                FeedPopDialog.showDeleteConfirmDialog(FeedItemDetailActivity.this, new FeedPopDialog.DeleteListener() {
                                    @Override
                                    public void delete() {
                                        deleteFeed(itemDetailBean);
                                    }
                                });
                            }
                        }, new FeedPopDialog.CommentListener() {
                            @Override
                            public void feedcomment() {
                                delOrComment(null, -1, 0);
                            }
                        }, new FeedPopDialog.LikeListener() {
                            @Override
                            public void feedlike() {
                                like();
                            }
                        }, new FeedPopDialog.ReportListener() {
                            @Override
                            public void feedReport() {
                                report(itemDetailBean.id);
                            }
                        });
                break;
            case R.id.iv_comment:
                FeedItemBean.Comments comments = (FeedItemBean.Comments) v.getTag();
                delOrComment(comments, -1, 0);
                break;
        }
    }

    /**
     * Role types 1 and 3 open BabyInfoActivity, and type 2 opens FamilyInfoActivity with the first
     * family's id. Any other type opens nothing but still sets jumpProfile. An unknown member does
     * nothing.
     */
    private void jumpProfile(String userid) {
        Member member = FamilyUtils.getMember(userid);
        if (member != null) {
            if (member.role_type == 1 || member.role_type == 3) {
                Intent i = new Intent(this, BabyInfoActivity.class);
                i.putExtra("member", member);
                startActivity(i);
            } else if (member.role_type == 2) {
                Intent i = new Intent(this, FamilyInfoActivity.class);
                i.putExtra("member", member);
                i.putExtra("familyId", R1UserManager.getInstance().familys.get(0).id);
                startActivity(i);
            }
            jumpProfile = true;
        }
    }


    /**
     * Both paths set SocialFragment.delBean and finish. A local feed is removed from TimeLineDao
     * directly. A server feed is recorded as a pending deletion and a DelFeedTask is queued, so
     * handlerFeed-style merges can hide it until the task completes.
     */
    private void deleteFeed(FeedItemBean feed) {
        if (feed.isLocal) {
            TimeLineDao.getInstance().deleteFeedById(feed.id);
            SocialFragment.delBean = feed;
            finish();
        } else {
            TimeLineDao.getInstance().insertDelFeed(feed.id, LoginRepository.getInstance().getUserId());
            SingleTaskPublic.DelFeedTask task = new SingleTaskPublic.DelFeedTask();
            task.feedId = feed.id;
            SingleTaskPublic.getInstance().addTask(task);
            SocialFragment.delBean = feed;
            finish();
        }

    }

    /**
     * 隐藏评论输入框
     */
    private void hideCommentSoftInput() {


        // Clearing the text also disables Send through the TextWatcher. The keyboard itself is
        // hidden by the callers through InputMethodManager.
        et_sendmessage.setText("");
        isShowInput = false;
    }

    /**
     * Only focuses the box and sets the flag. The keyboard is raised separately by toggleSoftInput
     * in delOrComment.
     */
    private void showCommentSoftInput() {
        et_sendmessage.setFocusable(true);
        et_sendmessage.setFocusableInTouchMode(true);
        et_sendmessage.requestFocus();
        isShowInput = true;


    }

    private void delOrComment(final FeedItemBean.Comments comments, final int position, final int offset) {
        // A comment written by the logged-in user opens the delete dialog instead of the reply
        // box.
        if (comments != null && String.valueOf(comments.user.user_id).equals(LoginRepository.getInstance().getUserId() + "")) {
            FeedPopDialog.showDeleteDialog(FeedItemDetailActivity.this, new FeedPopDialog.DeleteListener() {
                @Override
                public void delete() {
                    delComment(comments);
                }
            });
        } else if (isShowInput) {
            hideCommentSoftInput();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
        } else {
            showCommentSoftInput();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
            if (comments != null) {
                // A reply gets a hint made of "回复 " followed by the target's display name. A
                // top-level comment gets an empty hint.
                et_sendmessage.setHint("回复 " + FeedDataView.getString(comments.user.role_name, comments.user.name, comments.user.user_id));
            } else {
                et_sendmessage.setHint("");
            }
            btn_send.setTag(comments);
            if (position >= 0) {
                // Records the scroll target for the layout listener. For example, position 4 with
                // one header gives 5, with offset set to that row's height. A position of -1
                // leaves the target unchanged.
                mSelectionPosition = mListView.getHeaderViewsCount() + position;
                mOffset = offset;
            }
        }
    }

    /**
     * Both paths drop the comment from both lists and refresh the adapter. A local comment is
     * deleted from TimeLineDao. A server comment is recorded as a pending deletion and a
     * DelCommentTask is queued.
     */
    private void delComment(FeedItemBean.Comments comments) {
        if (comments.isLocal) {
            TimeLineDao.getInstance().delCommentById(comments.id);
            itemDetailBean.comments.remove(comments);
            commentList.remove(comments);
            mAdapter.notifyDataSetChanged();
        } else {
            TimeLineDao.getInstance().insertDelComment(comments.id, itemDetailBean.id, LoginRepository.getInstance().getUserId());
            SingleTaskPublic.DelCommentTask task = new SingleTaskPublic.DelCommentTask();
            task.commentId = comments.id;
            task.feedId = itemDetailBean.id;
            SingleTaskPublic.getInstance().addTask(task);
            itemDetailBean.comments.remove(comments);
            commentList.remove(comments);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Toggles the current user's like. A like record is stored and a LikeTask queued in both
     * directions, matching handlerFeed, which treats each stored like as a toggle.
     */
    private void like() {
        FeedItemBean.Likes like = new FeedItemBean.Likes();
        String userid = LoginRepository.getInstance().getUserId() + "";
        Member member = R1UserManager.getInstance().findMemberById(userid);
        // Requires the logged-in user to be found by R1UserManager, because member is
        // dereferenced.
        like.user_id = Long.parseLong(member.user_id);
        like.head = member.photo;
        like.feed_id = itemDetailBean.id;
        // The current time in milliseconds serves as the like id shared by the stored record and
        // the task.
        like.like_id = System.currentTimeMillis();
        like.send_status = 2;
        like.isLocal = true;
        TimeLineDao.getInstance().insertLike(like);
        SingleTaskPublic.LikeTask task = new SingleTaskPublic.LikeTask();
        task.feedId = itemDetailBean.id;
        task.user_id = like.user_id;
        task.like_id = like.like_id;
        SingleTaskPublic.getInstance().addTask(task);


        itemDetailBean.liked = !itemDetailBean.liked;

        int position = -1;
        for (int i = 0; i < itemDetailBean.likes.size(); i++) {
            FeedItemBean.Likes likes = itemDetailBean.likes.get(i);
            if (likes.user_id == like.user_id) {
                position = i;
            }
        }
        // If the user is not yet in likes, the like is added at the front and the count goes up.
        // Otherwise the user's entry is removed and the count goes down.
        if (position == -1) {
            itemDetailBean.likes.add(0, like);
            itemDetailBean.like_count++;
        } else {
            itemDetailBean.likes.remove(position);
            itemDetailBean.like_count--;
        }
        refreshLikeView();
    }

    private void comment(String comment, FeedItemBean.User user) {
        if (!TextUtils.isEmpty(comment)) {

            // Text longer than 1000 characters is refused with a toast, and nothing is stored or
            // queued.
            if (comment.length() > 1000) {
                Toast.makeText(FeedItemDetailActivity.this, R.string.text_too_long, Toast.LENGTH_SHORT).show();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);

                FeedItemBean.Comments comments = new FeedItemBean.Comments();
                // The current time in milliseconds serves as the local comment id, and CommentTask
                // carries it as commentId.
                comments.id = System.currentTimeMillis();
                comments.isLocal = true;
                comments.feedId = itemDetailBean.id;
                String userid = LoginRepository.getInstance().getUserId() + "";
                Member member = R1UserManager.getInstance().findMemberById(userid);
                comments.user.user_id = Long.parseLong(member.user_id);
                comments.user.head = member.photo;
                comments.user.role_name = member.role_name;
                comments.user.name = member.name;
                // Stays -1 for a top-level comment and becomes the reply target's user id for a
                // reply.
                long userId = -1;
                if (user != null) {
                    comments.reply_to.user_id = user.user_id;
                    comments.reply_to.name = user.name;
                    comments.reply_to.head = user.head;
                    comments.reply_to.role_name = user.role_name;
                    userId = user.user_id;
                }
                comments.isLocal = true;
                comments.comment = comment;
                comments.create_time = System.currentTimeMillis();
                comments.send_status = 2;
                comments.upload_num = 0;
                // The comment is stored locally first, so handlerFeed can re-merge it if the
                // screen reloads before the task is sent.
                TimeLineDao.getInstance().insertComment(comments);
                SingleTaskPublic.CommentTask task = new SingleTaskPublic.CommentTask();
                task.feedId = itemDetailBean.id;
                task.replyId = userId;
                task.sendId = comments.user.user_id;
                task.text = comments.comment;
                task.commentId = comments.id;
                SingleTaskPublic.getInstance().addTask(task);

                hideCommentSoftInput();
                itemDetailBean.comments.add(comments);
                commentList.add(comments);
                mAdapter.notifyDataSetChanged();
                // Scrolls only when the adapter holds at least two comments. The call is posted so
                // it runs after the list has laid out the new row, and getCount includes the
                // header and footer.
                if (mAdapter.getCount() > 1) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setSelection(mListView.getCount() - 1);
                        }
                    });

                }
            }
        }
    }

    /**
     * 举报
     *
     * @param feedId
     */
    private void report(long feedId) {
        // values[0] is taken to be a JSONObject. A code of 200 shows the success toast. Any other
        // code shows the server's "message" if present, or else the generic failure text.
        FeedsHttpManager.reportFeed(feedId, "feed", new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                JSONObject jsonObject = (JSONObject) values[0];
                if (jsonObject != null) {
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            Toast.makeText(FeedItemDetailActivity.this, R.string.report_success, Toast.LENGTH_SHORT).show();
                        } else {
                            if (jsonObject.has("message")) {
                                String message = jsonObject.getString("message");
                                Toast.makeText(FeedItemDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FeedItemDetailActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and no toast is shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Object... values) {
                Toast.makeText(FeedItemDetailActivity.this, R.string.netfail, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag lets the keyboard-down branch of the layout listener scroll to the
        // selection again.
        inputFlag = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // Drops the pending 500 ms auto-open and the 100 ms keyboard toggle, so neither runs after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        api.detach();
    }

    public void goBack() {
        // When the screen was opened from a push notification, the unread comment count is reset
        // and HomeActivity is started on the social tab before finishing.
        if (getIntent().getBooleanExtra("PUSH", false)) {
            SocialFragment.commentNewNums = 0;
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("TabType", HomeActivity.SOCIAL);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is still passed to super after goBack has run.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies changes from other screens or pushes to the shown feed, but only when it matches
     * itemDetailBean's id.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.r1.tcp.action.timeline_news")) {
                FeedCommentItemBean bean = (FeedCommentItemBean) intent.getSerializableExtra("CommentItemBean");
                // Pushes that arrive before the feed has loaded, or that belong to another feed,
                // are ignored.
                if (itemDetailBean == null || bean.getFeed_id() != itemDetailBean.id) {
                    return;
                }
                if (bean.getNotice_type().equals("comment")) {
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
                    // The pushed comment is appended to commentList only if no entry has the same
                    // id.
                    boolean isExist = false;
                    for (FeedItemBean.Comments comments : commentList) {
                        if (comments.id == comment.id) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        commentList.add(comment);
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (bean.getNotice_type().equals("like")) {
                    FeedItemBean.Likes like = new FeedItemBean.Likes();
                    like.head = bean.sender.head;
                    like.user_id = bean.sender.user_id;
                    boolean isExist = false;
                    // A pushed like adds the sender once by user id and raises like_count.
                    if (itemDetailBean != null && itemDetailBean.likes != null && itemDetailBean.likes.size() > 0) {
                        for (FeedItemBean.Likes likes : itemDetailBean.likes) {
                            if (likes.user_id == like.user_id) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    // The sender is added only if no existing like has the same user id.
                    if (!isExist) {
                        if (itemDetailBean != null && itemDetailBean.likes != null) {
                            itemDetailBean.likes.add(like);
                            itemDetailBean.like_count++;
                        }
                        refreshLikeView();
                    }
                }
            } else if (action.equals("com.evrovan.r1.feed.like.action.success")) {
                long feedId = intent.getLongExtra("feed_id", -1);
                int likeCount = intent.getIntExtra("like_count", 0);
                boolean like = intent.getBooleanExtra("liked", false);
                ArrayList<FeedItemBean.Likes> likes = (ArrayList<FeedItemBean.Likes>) intent.getSerializableExtra("likes");
                // Replaces liked, like_count and likes wholesale with the values from the
                // broadcast.
                if (itemDetailBean != null && itemDetailBean.id == feedId) {
                    itemDetailBean.liked = like;
                    itemDetailBean.like_count = likeCount;
                    itemDetailBean.likes.clear();
                    itemDetailBean.likes.addAll(likes);
                    refreshLikeView();
                }
            } else if (action.equals("com.evrovan.r1.feed.comment.action.success")) {
                long feedId = intent.getLongExtra("feed_id", -1);
                List<FeedItemBean.Comments> comments = (List<FeedItemBean.Comments>) intent.getSerializableExtra("comments");
                // Replaces both comment lists with the broadcast list.
                if (itemDetailBean != null && itemDetailBean.id == feedId) {
                    itemDetailBean.comments.clear();
                    itemDetailBean.comments.addAll(comments);
                    commentList.clear();
                    commentList.addAll(comments);
                    mAdapter.notifyDataSetChanged();
                }

            } else if (action.equals("com.evrovan.r1.feed.comment.delete.action.success")) {
                long feedId = intent.getLongExtra("feed_id", -1);
                long commentId = intent.getLongExtra("comment_id", -1);
                if (itemDetailBean != null && itemDetailBean.id == feedId) {
                    // Removes only the first comment with the id from each list. The adapter is
                    // refreshed only when one is found in commentList.
                    Iterator<FeedItemBean.Comments> commentsIterator = itemDetailBean.comments.iterator();
                    while (commentsIterator.hasNext()) {
                        FeedItemBean.Comments comments = commentsIterator.next();
                        if (comments.id == commentId) {
                            commentsIterator.remove();
                            break;
                        }
                    }

                    Iterator<FeedItemBean.Comments> commentsIterator1 = commentList.iterator();
                    while (commentsIterator1.hasNext()) {
                        FeedItemBean.Comments comments = commentsIterator1.next();
                        if (comments.id == commentId) {
                            commentsIterator1.remove();
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns the member's show name, or an empty string when R1UserManager does not know the user
     * id.
     */
    public static String getString(long userId) {
        Member member = R1UserManager.getInstance().findMemberById(userId + "");
        String str = "";
        if (member != null) {
            str = member.getShowName();
        }
        return str;
    }


    /**
     * Reads commentList directly, so any change to it must be followed by notifyDataSetChanged.
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns 0 for every row, so rows cannot be told apart by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final FeedItemBean.Comments comment = commentList.get(position);
            ViewHolder viewHolder;
            // A recycled view without a holder tag is inflated again instead of reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.feed_comment_view, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.lay = convertView.findViewById(R.id.feed_comment_lay);
                viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.feed_comment_tv);
                viewHolder.tv_comment_top = (TextView) convertView.findViewById(R.id.feed_comment_top_tv);
                viewHolder.leftLine = (ImageView) convertView.findViewById(R.id.feed_comment_left_line);
                viewHolder.line = (ImageView) convertView.findViewById(R.id.comment_line);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.feed_comment_iv);
                viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.feed_comment_icon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A tap on a row replies to or deletes that comment, passing the row height as the
            // scroll offset. Taps are ignored while a profile screen is being opened.
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!jumpProfile) {
                        delOrComment(comment, position, v.getHeight());
                    }
                }
            };
            viewHolder.lay.setClickable(true);
            viewHolder.lay.setOnClickListener(clickListener);

            // Builds text of the form "author 回复 target: text". Each name carries its own
            // clickable span, and the reply part appears only when reply_to has a name.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (comment.user != null && !TextUtils.isEmpty(comment.user.name)) {
                StyleClickSpan span = new StyleClickSpan(clickListener, comment.user.user_id, comment.user.name, position);
                FeedDataView.append(ssb, FeedDataView.getString(comment.user.role_name, comment.user.name, comment.user.user_id), span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (comment.reply_to != null && !TextUtils.isEmpty(comment.reply_to.name)) {
                ssb.append(" 回复 ");
                StyleClickSpan span = new StyleClickSpan(clickListener, comment.reply_to.user_id, comment.reply_to.name, position);
                FeedDataView.append(ssb, FeedDataView.getString(comment.reply_to.role_name, comment.reply_to.name, comment.reply_to.user_id), span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.lay.setBackgroundResource(R.drawable.selector_comment_bg);
            ssb.append(": ");
            ssb.append(comment.comment);
            viewHolder.tv_comment_top.setText(ssb);

            // The first row shows the left line and the others hide it. The block after the avatar
            // setup overrides these visibilities again for position 0.
            if (position == 0) {
                viewHolder.icon.setVisibility(View.INVISIBLE);
                viewHolder.leftLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.INVISIBLE);
                viewHolder.leftLine.setVisibility(View.INVISIBLE);
            }

            // Without LinkMovementMethod, the ClickableSpans on the names would not receive taps.
            viewHolder.tv_comment_top.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.imageView.setImageURI(comment.user.get100Icon());
            viewHolder.imageView.setTag(comment.user.user_id);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpProfile(v.getTag().toString());
                }
            });
            // When the feed has no likes, the first comment uses the like-row background and hides
            // both lines, because no like row sits above it.
            if (position == 0) {
                if (itemDetailBean != null && itemDetailBean.like_count == 0) {
                    viewHolder.leftLine.setVisibility(View.GONE);
                    viewHolder.line.setVisibility(View.GONE);
                    viewHolder.lay.setBackgroundResource(R.drawable.selector_like_bg);
                } else {
                    viewHolder.leftLine.setVisibility(View.VISIBLE);
                    viewHolder.line.setVisibility(View.VISIBLE);
                    viewHolder.lay.setBackgroundResource(R.drawable.selector_comment_bg);
                }
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.leftLine.setVisibility(View.INVISIBLE);
                viewHolder.lay.setBackgroundResource(R.drawable.selector_comment_bg);
            }

            final View ref = convertView;
            // A one-time listener that removes itself on the first layout change. If this row is
            // the selected comment, it stores the row's height in mOffset for the keyboard scroll.
            // Rebinding a recycled view adds a new listener each time.
            convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ref.removeOnLayoutChangeListener(this);
                    if (position == mSelectionPosition - mListView.getHeaderViewsCount()) {
                        mOffset = v.getHeight();
                        LogUtil.e(TAG, "position===" + position + ", mOffset==" + mOffset);
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            public View lay;
            public TextView tv_comment;
            public TextView tv_comment_top;
            public ImageView leftLine;
            public ImageView line;
            public ImageView icon;
            public SimpleDraweeView imageView;
        }
    }

    /**
     * 要点击名字显示详细信息的样式，单独抽取出来
     */
    public class StyleClickSpan extends ClickableSpan implements View.OnClickListener {

        private long id;

        public StyleClickSpan(View.OnClickListener clicklistener, long id, String name, int position) {
            this.id = id;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xff4d90fc);  // 设置文本颜色
            // 去掉下划线
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            jumpProfile(String.valueOf(id));
        }
    }

}
