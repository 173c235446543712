/*
 * Runs one chat session screen: it reads a SessionBean from the arguments, builds a ChatPresenter
 * for it, and the presenter calls back through the ChatContract.View methods (showChatMsg,
 * showEmoji, updateTcpState, mode switches) to fill the message list and emoji pager. The bottom
 * bar switches among voice, text and emoji input through the inputType field, while a separate
 * assistant bar replaces it when chattype is 5. Hold-to-talk recording is driven by onTouch, which
 * steps the flag field through 1, 2 and -1 and passes RecordSource amplitude callbacks into the
 * volume icon. A multi-select share mode, read from the shared ChatConstant.isMutiSelectMode flag,
 * swaps the title, right button and bottom bar. initData must run before onCreateView because it
 * creates the presenter and session that the view setup reads.
 */
package com.evrovan.teemo.r1.business.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiPackageBean;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.bean.videocall.base.CallDirection;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.TmAssistantRedPoint;
import com.evrovan.teemo.r1.bus.message.tcp.TcpState;
import com.evrovan.teemo.r1.business.chat.memberinfo.ChatMemberActivity;
import com.evrovan.teemo.r1.business.chat.memberinfo.ChatTwoMemberActivity;
import com.evrovan.teemo.r1.business.chat.record.RecordSource;
import com.evrovan.teemo.r1.business.chat.sharevoice.ShareVoiceActivity;
import com.evrovan.teemo.r1.business.imagegallery.ImageActivity;
import com.evrovan.teemo.r1.business.videocall.VideoCallActivity;
import com.evrovan.teemo.r1.custom.cropImage.Tools;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.database.ChatConstant;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.service.SimpleMusicService;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.ImageUtil;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天界面
 */
@NBSInstrumented
public class ChatFragment extends BaseFragment implements View.OnClickListener, ChatContract.View, RecordSource.RecordListener {
    private final static String TAG = ChatFragment.class.getSimpleName();
    /**
     * startVoiceT is taken on ACTION_DOWN and reused both for the duration check and for the
     * recording's file name; endVoiceT is taken on a normal release.
     */
    private long startVoiceT, endVoiceT;
    /**
     * The three INPUT_* values are the only states inputType takes in the toggle methods, and each
     * toggle moves from one to another.
     */
    private final static int INPUT_VOICE = 1;
    private final static int INPUT_TEXT = 2;
    private final static int INPUT_EMOJI = 3;
    private TextView title;
    private ImageView back;
    private ImageView rightIv;
    private View activityRootView;
    private RecyclerView mRecyclerView;
    private TextView mBtnRcd;
    private ImageView voiceKeyboardTb;
    private ImageView earphoneIv, emojiIv, imageIv, videoIv;
    private EditText textEt;
    //多选分享底部按钮
    private RelativeLayout rl_bottom_share_btn;
    //多选分享按钮
    private TextView tv_share_btn;
    private LinearLayout rl_enable;
    private TextView nochatdatas;
    private View rcChat_popup;
    private LinearLayout voice_volume;
    private ImageView volume;
    private TextView cancelsend;
    private TextView countdown;

    //聊天首页无网络、tcp未连接第一行布局
    private RelativeLayout noSupportLayout;
    private TextView noSupportTv;
    private ImageView ivIcon;

    /**
     * Stays true while the "too short" hint is showing, so the 100 ms loading-to-recording swap
     * posted on ACTION_DOWN does not cover that hint; it is cleared 500 ms later.
     */
    private boolean isShort = false;
    private RelativeLayout voice_layout;
    private RelativeLayout voice_rcd_hint_tooshort;
    private LinearLayout voice_rcd_hint_rcding;
    private LinearLayout voice_rcd_hint_loading;
    private LinearLayout voice_rcd_hint_toolong;
    private RelativeLayout voice_rcd_hint_toolongview;
    private String voiceName;
    private LinearLayout btnlayout;
    /**
     * Set only when Tools.hasSdcard() is true at initData; onTouch refuses to record without a
     * card, so recording paths are only built from it after that check.
     */
    private File dir;
    private boolean toastflag = true;
    /**
     * onTouch handles recording only while this is false.
     */
    private boolean clickEdit = false;
    /**
     * Guards recordStart and recordStop so that a second start or a stop with nothing running is a
     * no-op.
     */
    private boolean isRecording;
    /**
     * Written by the global layout listener in setupView and read by onBackPressed to decide
     * whether a back press only closes the keyboard.
     */
    private boolean isShowKeyboard;
    /**
     * Starts in voice mode, so the first tap on the keyboard/voice toggle switches to text input.
     */
    private int inputType = INPUT_VOICE;
    private CirclePageIndicator emotionNavLayout;
    private ViewPager expressionPager;
    private LinearLayout panelEmotionLayout;
    private SessionBean mSession;
    /**
     * Receives every touch on the message list; LearnGestureListener answers onDown with true, so
     * the detector keeps tracking each gesture.
     */
    public GestureDetector mGestureDetector = new GestureDetector(getActivity(), new LearnGestureListener());
    //拍照、录像的文件名
    private String fileName;
    private View view;
    private ChatPresenter mPresenter;
    private RecordSource mRecord;
    /**
     * The same list object is handed to ChatMsgAdapter, so showChatMsg refreshes the screen by
     * clearing and refilling it in place and then notifying the adapter.
     */
    private List<ChatMsgBean> mChatList;
    /**
     * Shared with EmojiAdapter in the same way; showEmoji rebuilds its pages in place.
     */
    private List<View> mEmojiViews;
    /**
     * Emoticons split into pages of at most eight, one inner list per pager page.
     */
    private List<List<EmojiBean>> emotionPager;
    private ChatMsgAdapter mAdapter;
    private EmojiAdapter mEmojiAdapter;

    //系统通知
    private RelativeLayout pushNotifyLayout;
    private ImageView pushNotifyIv;
    private TextView pushNotifyTv;
    //Teemo假按钮
    private LinearLayout assistant_btnlayout;
    private ImageView iv_image_assistant;
    private EditText assistant_edittext;

    private DeviceBean mDevice;//存在设备对象就是二人聊天，反之是群聊

    /**
     * The bundle must carry a Serializable SessionBean under "session", which initData reads on
     * creation.
     */
    public static ChatFragment newInstance(Bundle bundle) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Maps each resolved image/video path to its index in chatMsgImgVideoList; jumpPhotoPreview
     * looks up the tapped item's path here to open the gallery at that position, defaulting to 0.
     */
    private HashMap<String, Integer> hashMap = new HashMap<>();
    /**
     * Values seen in the code: 1 means ready for a new press, 2 means a recording is running, and
     * -1 covers the 600 ms after a release before it returns to 1.
     */
    private int flag = 1;// 录音标志,是保证生命与按钮同步状态做判断
    /**
     * Handler used for the recording hints, the delayed flag reset and the volume icon updates
     * posted from amplitude.
     */
    private Handler mHandler = new Handler();
    /**
     * Filled in message order together with chatMsgSmallImgList, one entry per image or video
     * message in each, so the same index refers to the same message in both lists.
     */
    private ArrayList<String> chatMsgImgVideoList;//图片、视频原始大图或缩略图
    private ArrayList<String> chatMsgSmallImgList;//图片、视频缓存的小图

    /**
     * initData must come first because it creates mPresenter, which is subscribed here; the
     * recorder exists before any touch can reach onTouch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        mRecord = new RecordSource();
        mPresenter.subscribe();
    }

    /**
     * The inflated view is cached in a field, so initView runs only once per fragment instance,
     * while setupView runs on every call and builds a new ChatMsgAdapter over the same mChatList.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.framgment_chat, null);
            initView();
        }
        setupView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //进入聊天页，刷新当前聊天的tcp状态
        refreshMode();
    }

    /**
     * Only for chattype 5: it sets the unread count stored under the current user id string to 0
     * and posts a TmAssistantRedPoint event on RxBus so that subscribers can redraw the badge.
     */
    public void clearTmAsistantRedPoint() {
        if ( mSession.chattype == 5) {//teemo小助手模式：未读计数置为0，并发送RxBus消息
            CacheVariableUtils.getInstance().setTmAssistantUnReadNum(LoginRepository.getInstance().getUserId() + "",0) ;
            LogUtils.d(TAG,"onDestroclearTmAsistantRedPointyView --- ");
            RxBus.getDefault().post(new TmAssistantRedPoint());
        }
    }

    /**
     * Stops any running recording so the recorder does not keep running while the screen is
     * hidden, hides the recording popup and stops music playback if the service is bound and
     * playing.
     */
    @Override
    public void onPause() {
        super.onPause();
        recordStop();
        rcChat_popup.setVisibility(View.GONE);
        if(simpleMusicBinder != null && simpleMusicBinder.isPlaying())
            simpleMusicBinder.stop();
    }

    /**
     * Sends the "out" trace ping for this chat, detaches the presenter, unbinds the music service
     * bound in initData and resets the assistant unread badge.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TraceManager.getInstance().sendPing("chatting", "out", mSession.chat_id);
        mPresenter.unsubscribe();
        if(simpleConnection != null) {
            getActivity().unbindService(simpleConnection);
        }
        clearTmAsistantRedPoint();
    }

    /**
     * Binds SimpleMusicService with BIND_AUTO_CREATE; the binder arrives later in
     * simpleConnection, whose callback hands it to mAdapter.
     */
    public void initData() {

        Intent intent = new Intent(getActivity(), SimpleMusicService.class);
        getActivity().bindService(intent, simpleConnection, Context.BIND_AUTO_CREATE);

        mChatList = new ArrayList<>();
        mEmojiViews = new ArrayList<>();
        if (Tools.hasSdcard()) {
            dir = Files.getVoicePath();
        }
        // For chattype 2 the device is looked up by chat_id; other session types leave mDevice
        // null.
        mSession = (SessionBean) getArguments().getSerializable("session");
        if ( mSession.chattype == 2) {
            mDevice = R1UserManager.getInstance().findDeviceById(mSession.chat_id);
        }
        mPresenter = new ChatPresenter(this, mSession);
        // id falls back to an empty string when the session or its chat_id is null, so the "in"
        // ping is always sent with a non-null id.
        String id = "";
        if (mSession != null && mSession.chat_id != null) {
            id = mSession.chat_id;
        }
        TraceManager.getInstance().sendPing("chatting", "in", id);
    }

    /**
     * Only looks up views inside the inflated layout; it must run after inflation and is called
     * once per fragment instance.
     */
    public void initView() {
        title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        back = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        activityRootView = view.findViewById(R.id.layout_parent);
        rightIv = (ImageView) view.findViewById(R.id.activity_base_title_right_iv);

        //无网络状态
        noSupportLayout = (RelativeLayout) view.findViewById(R.id.layout_no_support);
        noSupportTv = (TextView) view.findViewById(R.id.tv_no_support);
        ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

        earphoneIv = (ImageView) view.findViewById(R.id.earphone);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listview);

        nochatdatas = (TextView) view.findViewById(R.id.nochatdatas);
        btnlayout = (LinearLayout) view.findViewById(R.id.btnlayout);
        voiceKeyboardTb = (ImageView) view.findViewById(R.id.tb_change_keyboard_voice);
        mBtnRcd = (TextView) view.findViewById(R.id.btn_rcd);
        textEt = (EditText) view.findViewById(R.id.et_text);
        emojiIv = (ImageView) view.findViewById(R.id.iv_emoji);
        imageIv = (ImageView) view.findViewById(R.id.iv_image);
        videoIv = (ImageView) view.findViewById(R.id.iv_video);
        //teemo输入栏
        assistant_btnlayout = (LinearLayout) view.findViewById(R.id.assistant_btnlayout);
        assistant_edittext = (EditText) view.findViewById(R.id.assistant_edittext);
        iv_image_assistant = (ImageView) view.findViewById(R.id.iv_image_assistant);
        //多选分享
        rl_bottom_share_btn = (RelativeLayout) view.findViewById(R.id.rl_bottom_share_btn);
        tv_share_btn = (TextView) view.findViewById(R.id.tv_share_btn);

        rl_enable = (LinearLayout) view.findViewById(R.id.rl_enable);

        // This listener returns false and consumes nothing; the recording gestures are handled by
        // onTouch(MotionEvent), which this listener does not call.
        mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        panelEmotionLayout = (LinearLayout) view.findViewById(R.id.layout_panel_expression);
        expressionPager = (ViewPager) view.findViewById(R.id.pager_expression);
        emotionNavLayout = (CirclePageIndicator) view.findViewById(R.id.layout_emotion_nav);
        //语音好友添加推送通知
        pushNotifyLayout = (RelativeLayout) view.findViewById(R.id.layout_push_notify);
        pushNotifyTv = (TextView) view.findViewById(R.id.tv_push_notify);
        pushNotifyIv = (ImageView) view.findViewById(R.id.iv_close_notify);
        // The volume layout starts hidden and onTouch hides it again on every handled event.
        voice_volume = (LinearLayout) this.view.findViewById(R.id.voice_volume);
        voice_volume.setVisibility(View.GONE);
        volume = (ImageView) view.findViewById(R.id.volume);
        rcChat_popup = view.findViewById(R.id.rcChat_popup);
        voice_layout = (RelativeLayout) view.findViewById(R.id.viewlayout);
        voice_rcd_hint_rcding = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (RelativeLayout) view.findViewById(R.id.voice_rcd_hint_tooshort);
        voice_rcd_hint_toolong = (LinearLayout) view.findViewById(R.id.voice_rcd_hint_toolong);
        voice_rcd_hint_toolongview = (RelativeLayout) view.findViewById(R.id.voice_rcd_hint_toolongview);
        countdown = (TextView) view.findViewById(R.id.countdown);
        cancelsend = (TextView) view.findViewById(R.id.cancelsend);
        activityRootView = view.findViewById(R.id.layout_parent);
    }

    /**
     * mAdapter is created before refreshMode because refreshMode calls notifyDataSetChanged on it
     * for non-assistant sessions; emoji pages are requested from the presenter and come back
     * through showEmoji into mEmojiViews.
     */
    private void setupView() {
        view.findViewById(R.id.tv_border_line).setVisibility(View.VISIBLE);
        mAdapter = new ChatMsgAdapter(mPresenter, mChatList, getActivity());
        mAdapter.setSession(mSession);
        refreshMode();
        voiceKeyboardTb.setOnClickListener(this);
        emojiIv.setOnClickListener(this);
        imageIv.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mPresenter.getEmoji();
        mEmojiAdapter = new EmojiAdapter(mEmojiViews);
        expressionPager.setAdapter(mEmojiAdapter);
        emotionNavLayout.setViewPager(expressionPager);

        // Example: with a root height of 1920 px and a layout_parent height of 1100 px the
        // difference is 820, so the keyboard counts as shown; a difference of 40 (bars only)
        // counts as hidden.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // 大于200，一般键盘高度在240以上
                if (heightDiff > 200) {
                    isShowKeyboard = true;

                } else {
                    isShowKeyboard = false;

                }
                LogUtils.d(TAG,"heightDiff:"+heightDiff + ",inputType:" + inputType);


            }});


        videoIv.setOnClickListener(this);

        // The listener returns whatever the gesture detector returns, which for ACTION_DOWN is
        // true because LearnGestureListener.onDown returns true.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        // Chooses which input bar is shown; refreshMode calls it again on returning from selection
        // mode, replacing the editor listeners each time.
        refreshByType(mSession.chattype);
        iv_image_assistant.setOnClickListener(this);
    }

    /**
     * Type 5 shows the assistant bar and the other types the normal bar; both editors send on
     * IME_ACTION_UNSPECIFIED, IME_ACTION_SEND or an Enter key event, and every editor action is
     * reported as handled by returning true.
     */
    public void refreshByType(int sesstionType) {
        if ( sesstionType == 5) {//teemo小助手
            assistant_btnlayout.setVisibility(View.VISIBLE);
            btnlayout.setVisibility(View.GONE);
            assistant_edittext.requestFocus(); //请求获取焦点
            assistant_edittext.setFocusable(true);//设置输入框可聚集
            assistant_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                            || actionId == EditorInfo.IME_ACTION_SEND
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (assistant_edittext.getText() != null) {
                            // Unlike the normal bar, the assistant text is sent without trimming,
                            // and the field is cleared before the presenter call.
                            String string = assistant_edittext.getText().toString();
                            if (!StringUtils.isEmpty(string)) {
                                assistant_edittext.setText("");
                                mPresenter.sendText2Assistant(string);
                            }
                        }
                    }
                    return true;
                }
            });
        } else {
            assistant_btnlayout.setVisibility(View.GONE);
            btnlayout.setVisibility(View.VISIBLE);
            textEt.requestFocus(); //请求获取焦点
            textEt.setFocusable(true);//设置输入框可聚集

            textEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                            || actionId == EditorInfo.IME_ACTION_SEND
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (textEt.getText() != null) {
                            // Trimming before the empty check means whitespace-only input is
                            // neither cleared nor sent.
                            String string = textEt.getText().toString().trim();
                            if (!TextUtils.isEmpty(string)) {
                                textEt.setText("");
                                mPresenter.sendText(string);
                            }
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Sets the title and the header buttons for the current mode. Type 5 only gets a back handler
     * and no right icon. In normal mode, types 1 and 4 get the group-members icon and no video
     * button, while the other types get the member icon and the video button. In selection mode
     * the right icon cancels selection, the share bar appears and back plus both input bars are
     * hidden. Non-assistant sessions then redraw the list and rewrite the title with the cached
     * TCP state suffix.
     */
    public void refreshMode() {
        title.setText(getTitle());
        if ( mSession.chattype == 5) {//teemo小助手
            rightIv.setVisibility(View.GONE);
            back.setOnClickListener(this);
        } else {
            //是否多人分享模式
            if (!ChatConstant.isMutiSelectMode) {
                back.setOnClickListener(this);
                if(mSession.chattype != 1 && mSession.chattype != 4){
                    rightIv.setVisibility(View.VISIBLE);
                    rightIv.setImageResource(R.drawable.ic_chat_member);
                    ((View) videoIv.getParent()).setVisibility(View.VISIBLE);
                } else {
                    rightIv.setVisibility(View.VISIBLE);
                    rightIv.setImageResource(R.drawable.selector_chat_members);
                    ((View) videoIv.getParent()).setVisibility(View.GONE);
                }
                // Type 1 opens the member list for request code 4, whose result copies a changed
                // name back into mSession; type 2 opens the two-person page; type 4 opens nothing
                // but still sends the click ping.
                rightIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        if(mSession.chattype == 1) {
                            Intent intent = new Intent(getActivity(), ChatMemberActivity.class);
                            intent.putExtra("session", mSession);
                            startActivityForResult(intent, 4);
                        } else if(mSession.chattype == 2){
                            Intent intent = new Intent(getActivity(), ChatTwoMemberActivity.class);
                            intent.putExtra("session", mSession);
                            startActivity(intent);
                        }
                        TraceManager.getInstance().sendPing("chatting", "click", "chattingmemberprofile");
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                rl_bottom_share_btn.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_back_word).setVisibility(View.VISIBLE);
                refreshByType(mSession.chattype);
            } else {
                //勾选分享模式
                rightIv.setImageResource(R.drawable.ic_cancel_mutishare);
                rightIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        exitMutiShareMode();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });


                rl_bottom_share_btn.setVisibility(View.VISIBLE);
                tv_share_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        go2MutiSharePage();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                back.setVisibility(View.GONE);
                view.findViewById(R.id.tv_back_word).setVisibility(View.GONE);
                btnlayout.setVisibility(View.GONE);
                assistant_btnlayout.setVisibility(View.GONE);
            }
            // Redraws every row after the mode switch.
            mAdapter.notifyDataSetChanged();
            // Builds a TcpState from the cached AppInfoUtils.tcpstate so that the title gets the
            // same connection suffix as a live state update, overwriting the plain title set at
            // the top of this method.
            TcpState tcpState = new TcpState();
            tcpState.state = AppInfoUtils.tcpstate;
            updateTcpState(tcpState);
        }
    }

    /**
     * Resolution order: type 5 uses a fixed assistant label; selection mode shows the count of the
     * adapter's selected list, e.g. 3 selected gives "已选择3条语音"; type 2 prefers the member's show
     * name, then role_name, then name; other types use role_name when it is non-empty, else name.
     */
    public String getTitle(){
        String titleStr;
        if ( mSession.chattype == 5) {//teemo小助手
            titleStr = "糖猫小助手";
        } else {
            if (!ChatConstant.isMutiSelectMode) {
                if ( mSession.chattype == 2) {
                    Member member = R1UserManager.getInstance().findMemberById(mSession.chat_id);
                    if(member != null)
                        titleStr = member.getShowName();
                    else{
                        if(TextUtils.isEmpty(mSession.role_name))
                            titleStr = mSession.name;
                        else
                            titleStr = mSession.role_name;
                    }
                } else {
                    if(TextUtils.isEmpty(mSession.role_name))
                        titleStr = mSession.name;
                    else
                        titleStr = mSession.role_name;
                }
            } else {
                titleStr = "已选择" + mAdapter.mSelectedList.size() + "条语音";
            }
        }
        return titleStr;
    }



    /**
     * Returns true only when the keyboard was flagged as open and has just been hidden; otherwise
     * it returns false and does nothing.
     */
    public boolean onBackPressed() {
        boolean flag = false;
        if (isShowKeyboard) {
            closeInputMethod();
            flag = true;
        }
        return flag;
    }

    /**
     * Dispatches the header and input bar clicks by view id between the click-trace enter and exit
     * calls; the title back icon finishes the host activity, and the video button sends no trace
     * ping.
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().finish();
                break;
            case R.id.tb_change_keyboard_voice:
                TraceManager.getInstance().sendPing("chatting", "click", "chattinginputmode");
                keyboard_voice_toggle_clicked();
                break;
            case R.id.iv_emoji:
                TraceManager.getInstance().sendPing("chatting", "click", "chattingemoticon");
                emoji_keyboard_toggle_clicked();
                break;
            case R.id.iv_image:
                TraceManager.getInstance().sendPing("chatting", "click", "chattingphoto");
                sendImageBtnClicked();
                break;
            case R.id.iv_video:

                go2VideoCall();

                break;
            case R.id.iv_image_assistant: //teemo小助手：图片
                sendImageBtnClicked();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setImage2TeemoAssistant() {

    }

    /**
     * Text or emoji mode switches to voice: the editor is hidden and loses touch focus, and the
     * keyboard and emoji panel close. Voice mode switches to text: the editor is shown and
     * focused, and the keyboard opens. Each icon is set to show the mode that the next tap would
     * switch to.
     */
    public void keyboard_voice_toggle_clicked() {
        if (inputType == INPUT_TEXT || inputType == INPUT_EMOJI) {
            voiceKeyboardTb.setImageResource(R.drawable.selector_icon_input);
            emojiIv.setImageResource(R.drawable.selector_icon_emoji);
            mBtnRcd.setVisibility(View.VISIBLE);
            textEt.setVisibility(View.GONE);
            textEt.setFocusableInTouchMode(false);
            closeInputMethod();
            panelEmotionLayout.setVisibility(View.GONE);
            inputType = INPUT_VOICE;
        } else if (inputType == INPUT_VOICE) {
            voiceKeyboardTb.setImageResource(R.drawable.selector_icon_voice);
            emojiIv.setImageResource(R.drawable.selector_icon_emoji);
            mBtnRcd.setVisibility(View.GONE);
            textEt.setVisibility(View.VISIBLE);
            textEt.setFocusableInTouchMode(true);
            textEt.requestFocus();
            openInputMethod();
            panelEmotionLayout.setVisibility(View.GONE);
            inputType = INPUT_TEXT;
        }
    }

    /**
     * Text or voice mode goes to emoji: the editor stays visible, the keyboard closes and the
     * panel opens. Emoji mode goes back to text with the keyboard open and the panel closed.
     */
    public void emoji_keyboard_toggle_clicked() {
        if(inputType == INPUT_TEXT || inputType == INPUT_VOICE) {
            voiceKeyboardTb.setImageResource(R.drawable.selector_icon_voice);
            emojiIv.setImageResource(R.drawable.selector_icon_input);
            mBtnRcd.setVisibility(View.GONE);
            textEt.setVisibility(View.VISIBLE);
            textEt.setFocusableInTouchMode(true);
            closeInputMethod();
            panelEmotionLayout.setVisibility(View.VISIBLE);
            inputType = INPUT_EMOJI;
        } else if (inputType == INPUT_EMOJI) {
            voiceKeyboardTb.setImageResource(R.drawable.selector_icon_voice);
            emojiIv.setImageResource(R.drawable.selector_icon_emoji);
            mBtnRcd.setVisibility(View.GONE);
            textEt.setVisibility(View.VISIBLE);
            textEt.setFocusableInTouchMode(true);
            textEt.requestFocus();
            openInputMethod();
            panelEmotionLayout.setVisibility(View.GONE);
            inputType = INPUT_TEXT;
        }
    }

    /**
     * Clears whatever covers the screen (keyboard in text mode, emoji panel in emoji mode for
     * normal chats), then generates a millisecond-count fileName such as "1234567890123" that the
     * chooser uses as the capture name; the assistant gets its own chooser variant.
     */
    public void sendImageBtnClicked() {
        if ( mSession.chattype == 5) {//teemo小助手
            if (inputType == INPUT_TEXT) {
                closeInputMethod();
            }
            fileName = System.currentTimeMillis() + "";
            SelectImageDialog.showImageChooseDialog(this, fileName);
        } else {
            if (inputType == INPUT_TEXT) {
                closeInputMethod();
            } else if (inputType == INPUT_EMOJI) {
                panelEmotionLayout.setVisibility(View.GONE);
            }
            fileName = System.currentTimeMillis() + "";
            SelectImageDialog.showChooseDialog(this, fileName);
        }
    }

    /**
     * Checks run in order: no network shows a one-button dialog and stops; a TCP link that is not
     * working shows a toast and stops; a network type other than 1 asks for confirmation and only
     * calls on "continue"; otherwise the call starts at once.
     */
    private void go2VideoCall() {
        if(!AppInfoUtils.isHasNetWork()){
            String hasNoNetwork = getString(R.string.tv_videocall_has_no_network);
            CommonDialog.showOneBtnDialog(getActivity(), hasNoNetwork, getString(R.string.tv_sure), new CommonDialog.Callback() {
                @Override
                public void ok() {

                }

                @Override
                public void cancel() {

                }
            });
        }else if(!AppInfoUtils.isTcpWorkWell()){
            String tcpNotConnect = getString(R.string.tv_videocall_tcp_not_connect);
            ViewUtils.showToast(tcpNotConnect);
        } else if (NetWorkUtils.getAPNType(MyApplication.getInstance()) != 1) {
            String tips_title = MyApplication.getInstance().getString(R.string.tv_tips);
            String tips = MyApplication.getInstance().getString(R.string.videocall_4G_tips);
            String tips_continue = MyApplication.getInstance().getString(R.string.tv_continue);
            String tips_cancel = MyApplication.getInstance().getString(R.string.tv_cancel);
            CommonDialog.showTwoBtnWithTitleDialog(getActivity(), tips_title, tips, tips_continue, tips_cancel, new CommonDialog.Callback() {
                @Override
                public void ok() {
                    doMakeVideoCall();
                }

                @Override
                public void cancel() {

                }
            });
        }else{
            doMakeVideoCall();
        }
    }

    /**
     * The TCP offline timer is reset before the target lookup, so it is reset even when the target
     * is not a member of the current family and the method returns without starting a call. The
     * call screen gets one callee id in "callMembers", CallType 2, and a direction that depends on
     * whether a home video session is running, all nested in a bundle under "arguments".
     */
    public void doMakeVideoCall(){
        R1VideoCallManager.getInstance().resetTcpOfflineTimer();

        String userId = mSession.chat_id;
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.setClass(getActivity(), VideoCallActivity.class);

        Family currentFamily = R1UserManager.getInstance().getCurrentFamily();
        Member targetUser = currentFamily.findMemberById(userId);
        if (targetUser == null) {
            return;
        }
        String targetUserName = targetUser.name;
        String targetUserImage = targetUser.getIconUrl();
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(mSession.chat_id);

        Bundle bundle = new Bundle();
        bundle.putString("LocalUserId", LoginRepository.getInstance().getUserId() + "");
        bundle.putString("userName", targetUserName);
        bundle.putString("userHeadImage", targetUserImage);
        bundle.putStringArrayList("callMembers", userIds);
        bundle.putInt("CallType", 2);

        if(R1VideoCallManager.getInstance().isVideoHomeing)
            bundle.putInt("type", CallDirection.OneKeyHomeConvert2Video.getValue());
        else
            bundle.putInt("type", CallDirection.CallOut.getValue());
        intent.putExtra("arguments", bundle);
        startActivity(intent);
    }


    private void showVoiceView(boolean showKeyboard) {
        voiceKeyboardTb.setImageResource(R.drawable.selector_icon_input);
        mBtnRcd.setVisibility(View.VISIBLE);
        textEt.setVisibility(View.GONE);
        panelEmotionLayout.setVisibility(View.GONE);
        if (showKeyboard) {
            inputType = INPUT_VOICE;
            closeInputMethod();
        }
    }

    private void showTextView(boolean showKeyboard) {
        voiceKeyboardTb.setImageResource(R.drawable.selector_icon_voice);
        mBtnRcd.setVisibility(View.GONE);
        textEt.setVisibility(View.VISIBLE);
        textEt.requestFocus();
        panelEmotionLayout.setVisibility(View.GONE);
        if (showKeyboard) {
            inputType = INPUT_TEXT;
            openInputMethod();
        }
    }

    private void showEmoji(boolean showKeyboard) {
        if (mEmojiAdapter.getCount() == 0) {
            mPresenter.getEmoji();
        }
        voiceKeyboardTb.setImageResource(R.drawable.selector_icon_voice);
        mBtnRcd.setVisibility(View.GONE);
        textEt.setVisibility(View.VISIBLE);
        textEt.requestFocus();
        panelEmotionLayout.setVisibility(View.VISIBLE);
        if (showKeyboard) {
            inputType = INPUT_EMOJI;
            closeInputMethod();
        }
    }

    /**
     * Only RESULT_OK results are handled. Code 1 (photo) and code 2 (video) rebuild the capture
     * path from fileName under the app's external "image" or "video" directory, e.g. fileName
     * "1234" gives ".../image/1234.jpg". Codes 3 and 5 read MediaItem lists under "images". Code 4
     * copies a renamed session name back. The list is redrawn after each handled code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {//拍照
                if (!TextUtils.isEmpty(fileName)) {
                    File path = getActivity().getExternalFilesDir("image");
                    if ( mSession.chattype == 5) {//teemo小助手
                        mPresenter.sendImage2Assistant(new File(path, fileName + ".jpg").getPath());//聊天图片消息
                    } else {
                        mPresenter.sendImage(new File(path, fileName + ".jpg").getPath());//聊天图片消息
                    }
                    // Clearing fileName makes a repeated result with no new capture fall through
                    // the isEmpty check instead of resending the same file.
                    fileName = null;
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 2) {//摄像
                if (!TextUtils.isEmpty(fileName)) {
                    File path = getActivity().getExternalFilesDir("video");
                    mPresenter.sendVideo(new File(path, fileName + ".mp4").getPath());
                    fileName = null;
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 3) {//相册
                // The assistant only accepts images as a list; for other chats a single item of
                // type 2 is sent as a video and anything else as an image list.
                ArrayList<MediaItem> items = data.getParcelableArrayListExtra("images");
                if ( mSession.chattype == 5) {//teemo小助手
                    if (items != null && items.size() > 0) {
                        mPresenter.sendImageList2Assistant(items);
                    }
                } else {
                    if (items.size() == 1 && items.get(0).type == 2)
                        mPresenter.sendVideo(new File(items.get(0).url).getPath());
                    else
                        mPresenter.sendImageList(items);
                }
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == 4) {
                if (data != null) {
                    SessionBean tmpSessionBean = (SessionBean) data.getSerializableExtra("session");
                    if (tmpSessionBean != null) {
                        mSession.name = tmpSessionBean.name;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }  else if (requestCode == 5) {
                //拍照
                ArrayList<MediaItem> items = data.getParcelableArrayListExtra("images");
                if ( mSession.chattype == 5) {//teemo小助手
                    if (items != null && items.size() > 0) {
                        mPresenter.sendImageList2Assistant(items);
                    }
                } else {
                    if (items.size() == 1 && items.get(0).type == 2)
                        mPresenter.sendVideo(new File(items.get(0).url).getPath());
                    else
                        mPresenter.sendImageList(items);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After 121000 ms the same mChatList is handed to the adapter again so that rows re-render
     * with whatever send status their beans carry by then.
     */
    @Override
    public void checkIfSendFailed() {
        //121秒后重新设置消息列表
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.setChatList(mChatList);
                LogUtils.d(TAG, "checkIfSendFailed - setChatList:" + mChatList.size() + ",hashcode():" + mChatList.hashCode());
            }
        }, 121000);
    }

    private String getFilePath(Uri mUri) {
        return (mUri.getScheme().equals("file")) ? mUri.getPath() : getFilePathByUri(mUri);
    }


    private String getFilePathByUri(Uri mUri) {
        String imgPath = "";
        ContentResolver mContentResolver = getActivity().getContentResolver();

        Cursor cursor = mContentResolver.query(mUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }
        return imgPath;
    }


    /**
     * Always hides using the text editor's window token; HIDE_NOT_ALWAYS leaves a keyboard open if
     * it was shown with SHOW_FORCED.
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * toggleSoftInput flips the current state, so a call while the keyboard is already up hides it
     * instead.
     */
    private void openInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * On ACTION_UP it always hides the keyboard and hides the emoji panel unless the touch lies
     * inside the panel's window rectangle, e.g. a panel at y=1500 with height 400 keeps touches
     * with y in (1500, 1900]; every event is reported as handled.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                closeInputMethod();
                // 触点不在表情面板内时隐藏表情面板
                int[] location = new int[2];
                panelEmotionLayout.getLocationInWindow(location);
                int btn_rc_Y = location[1];
                int btn_rc_X = location[0];
                if (event.getY() > btn_rc_Y && event.getY() <= btn_rc_Y + panelEmotionLayout.getHeight() && event.getX() > btn_rc_X
                        && event.getX() <= btn_rc_X + panelEmotionLayout.getWidth()) {
                } else {
                    panelEmotionLayout.setVisibility(View.GONE);
                }
                break;
            default:
        }
        return true;
    }


    /**
     * Records only when no card problem is found and the session allows voice: a type 1 session
     * with the current user bound, an authorized type 2 session whose member is found, or any type
     * 4 session. A press inside the record button with flag 1 starts a recording and sets flag 2.
     * A release with flag 2 stops it and either cancels, rejects it as too short or sends it, then
     * blocks new presses for 600 ms through flag -1.
     */
    public boolean onTouch(MotionEvent event) {

        if (!clickEdit) {
            voice_volume.setVisibility(View.GONE);
            if (!Tools.hasSdcard()) {
                ViewUtils.showToast("未找到存储卡！");
            } else if (Tools.getSDAvailableSize() <= 0) {
                ViewUtils.showToast("SDCard已满！");
            } else {
                int[] location = new int[2];
                mBtnRcd.getLocationInWindow(location);
                int btn_rc_Y = location[1];
                int btn_rc_X = location[0];
                int[] del_location = new int[2];
                voice_layout.getLocationInWindow(del_location);

                int del_Y = del_location[1];

                // When none of these session conditions holds, all touch actions are ignored and
                // nothing is recorded.
                if ((mSession.chattype == 1 && R1UserManager.getInstance().currentUser.isBind == 1)
                        || ((mSession.chattype == 2 &&
                        mSession.authorized == 1 ) &&
                        R1UserManager.getInstance().findMemberById(mSession.chat_id) != null)
                        || mSession.chattype == 4) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LogUtils.e("#1", "ACTION_DOWN");

                        if (flag == 1) {
                            LogUtils.d(TAG + "_ACTION_DOWN", "ACTION_DOWN , flag=1");
                            stopPlay();
                            // The press must land inside the button's window bounds; a press
                            // elsewhere leaves flag at 1 and starts nothing.
                            if (event.getY() > btn_rc_Y && event.getY() <= btn_rc_Y + mBtnRcd.getHeight() && event.getX() > btn_rc_X
                                    && event.getX() <= btn_rc_X + mBtnRcd.getWidth()) {
                                mBtnRcd.setBackgroundResource(R.drawable.speak_press);
                                // 显示正在录制的界面
                                rcChat_popup.setVisibility(View.VISIBLE);
                                // 显示正在录制的小话筒界面
                                voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                                voice_rcd_hint_rcding.setVisibility(View.GONE);
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);// 有可能上次操作message没容费执行，直接设置不显示（在1s第一个toast显示之前）
                                voice_rcd_hint_toolong.setVisibility(View.GONE);// 有可能上次操作message没容费执行，直接设置不显示
                                // The loading hint shows for 100 ms before the recording hint
                                // replaces it, unless a too-short hint has taken over in the
                                // meantime.
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (!isShort) {
                                            // 第一个toast显示过量恰巧执行时间快执行结束，直接去掉
                                            voice_rcd_hint_loading.setVisibility(View.GONE);
                                            voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, 100);
                                flag = 2;
                                // startVoiceT is set before recordStart so that getRecordVoiceName
                                // returns the same name for this press in recordStart and on
                                // release.
                                startVoiceT = System.currentTimeMillis();
                                recordStart();
                                LogUtils.e(TAG, "开启录音，flag=2");
                            }
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        LogUtils.e("ACTION_UP", "ACTION_UP");
                        if (flag == 2) {// 在按钮范围内按下不弹起时
                            LogUtils.d(TAG + "_ACTION_UP", "ACTION_UP , flag = 2");

                            recordStop();
                            // Cancel zone: with voice_layout at window y 300 and height 500, a
                            // release at y ≤ 830 discards the recording file instead of sending
                            // it.
                            if (event.getY() <= del_Y + voice_layout.getHeight() + 30) {
                                rcChat_popup.setVisibility(View.GONE);
                                //删除语音
                                voiceName = getRecordVoiceName();
                                File file = new File(dir, voiceName);
                                if (file.exists()) {
                                    file.delete();
                                }
                            } else {
                                LogUtils.d(TAG + "_ACTION_UP", "flag = 2，在按钮上手指弹起");
                                voiceName = getRecordVoiceName();
                                voice_rcd_hint_rcding.setVisibility(View.GONE);
                                endVoiceT = System.currentTimeMillis();
                                // Duration is truncated to whole seconds: a press from 10000 to
                                // 10900 ms gives 0 and is rejected as too short, while 10000 to
                                // 12500 ms gives 2 and is sent with time 2.
                                int time = (int) ((endVoiceT - startVoiceT) / 1000);
                                if (time < 1) {
                                    isShort = true;
                                    //删除语音
                                    voiceName = getRecordVoiceName();
                                    File file = new File(dir, voiceName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    voice_rcd_hint_loading.setVisibility(View.GONE);
                                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                                    voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                                    mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                            rcChat_popup.setVisibility(View.GONE);
                                            isShort = false;
                                        }
                                    }, 500);
                                } else {// 正常录制结束
                                    rcChat_popup.setVisibility(View.GONE);
                                    // The send passes the recorded file, its whole-second length
                                    // and the press start time.
                                    mPresenter.sendVoice(new File(dir, getRecordVoiceName()), time, startVoiceT);
                                }
                            }
                            // flag -1 makes both ACTION_DOWN (which needs 1) and a later ACTION_UP
                            // (which needs 2) skip recording until the 600 ms reset restores 1 and
                            // the button's idle look.
                            flag = -1;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d(TAG + "_ACTION_UP", "flag = 2,延迟600毫秒后flag=1");
                                    flag = 1;
                                    mBtnRcd.setTextColor(Color.parseColor("#333333"));
                                    mBtnRcd.setBackgroundResource(R.drawable.input);
                                }
                            }, 600);

                        } else {// 不在按钮内弹起
                            // A release with flag not equal to 2 still stops any running recording
                            // and hides the popup.
                            recordStop();
                            rcChat_popup.setVisibility(View.GONE);

                            //删除语音
                            voiceName = getRecordVoiceName();
                            File file = new File(dir, voiceName);
                            // When the finger lifts outside the normal release path, the file is
                            // deleted only if the state is neither 1, -1 nor 3.
                            if (file.exists() && flag != 1 && flag != -1 && flag != 3) {
                                file.delete();
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        LogUtils.d(TAG + "_ACTION_MOVE", "y:" + event.getY() + " h:" + (del_Y + voice_layout.getHeight() + 30));

                        // The cancel hint uses the same 30 px margin as the release test, so
                        // the cancel icon shows exactly where releasing cancels.
                        if (event.getY() <= del_Y + voice_layout.getHeight() + 30) {
                            volume.setImageResource(R.drawable.cancel);
                            volume.setTag("cancel");
                            cancelsend.setText("松开手指，取消发送");
                            // Turning amplitude monitoring off keeps the volume callbacks from
                            // replacing the cancel icon while the finger is in the cancel zone;
                            // moving back out turns it on again.
                            shouldMonitoramplitude = false;
                        } else {
                            volume.setImageResource(R.drawable.vol0);
                            volume.setTag("recording");
                            cancelsend.setText("手指上滑，取消发送");
                            shouldMonitoramplitude = true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Built from the user id and the press start time, e.g. user 42 and start 1000 give
     * "42_1000.pcm"; it stays the same until the next press resets startVoiceT.
     */
    private String getRecordVoiceName() {
        return LoginRepository.getInstance().getUserId() + "_" + startVoiceT + ".pcm";
    }

    /**
     * Passes this fragment as the RecordListener, so amplitude callbacks drive the volume icon
     * while recording.
     */
    private void recordStart() {
        if (!isRecording) {
            voiceName = getRecordVoiceName();
            mRecord.start(new File(dir, voiceName), this);
            isRecording = true;
        }
    }

    /**
     * The icon and tag are put back to the recording state 50 ms after stopping, which clears a
     * cancel icon left from the last move before the next press.
     */
    private void recordStop() {
        if (isRecording) {
            mRecord.stop();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    volume.setTag("recording");
                    volume.setImageResource(R.drawable.vol0);
                    LogUtils.d(TAG + "_Action", "recordStop");
                }

            }, 50);
            isRecording = false;
        }
    }

    private void showNoBindTimoDialog() {


    }

    private void stopPlay() {
    }

    /**
     * Replaces the list contents in place, recomputes time labels and the media lists through
     * fixChatMsgList, and scrolls to the newest message when there is one.
     */
    @Override
    public void showChatMsg(List<ChatMsgBean> chatMsgBeen) {
        mChatList.clear();
        mChatList.addAll(chatMsgBeen);
        mAdapter.notifyDataSetChanged();
        fixChatMsgList(chatMsgBeen);
        if (mChatList.size() > 0) {
            mRecyclerView.scrollToPosition(mChatList.size() - 1);
        }
    }

    @Override
    public void jumpPhotoPreview(ChatMsgBean bean) {
        Intent mIntent = new Intent(getActivity(), ImageActivity.class);
        Uri uri = null;
        String path = "";

        if (bean.getSendStatus() == ChatMsgBean.SendStatus.RECEIVESTATUS.getValue()) {
            if (bean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue()) {
                path = bean.getLarge_url();
            } else if (bean.getContent_type() == ChatMsgBean.ContentType.VIDEO.getValue()) {
                path = bean.getTransformed_url();
            }

        } else {
            path = bean.getContent();
            File file = new File(path);
            if (!file.exists()) {
                if (bean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue()) {
                    path = bean.getLarge_url();
                } else if (bean.getContent_type() == ChatMsgBean.ContentType.VIDEO.getValue()) {
                    path = bean.getTransformed_url();
                }
            } else {
                path = "file://" + path;
            }
        }

        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
            uri = Uri.parse(path);
        } else if (!TextUtils.isEmpty(path)) {
            uri = Uri.fromFile(new File(path));
        }

        int poi = 0;
        if (hashMap.containsKey(path)) {
            poi = hashMap.get(path).intValue();
        }
        if (uri != null) {
            mIntent.setData(uri);
            mIntent.putExtra("position", poi);
            mIntent.putStringArrayListExtra("small_icon", chatMsgSmallImgList);
            mIntent.putStringArrayListExtra("list", chatMsgImgVideoList);
            getActivity().startActivity(mIntent);
        }
    }

    @Override
    public void showVoiceChoiceMode(int selectNum) {

        refreshMode();
    }

    @Override
    public void showNormalChatMode() {
        refreshMode();
    }

    /**
     * States 0, 3 and -1 add "(未连接)", state 2 adds "(连接中...)" and any other state leaves the plain
     * title, e.g. state 2 on a chat titled "Home" gives "Home(连接中...)".
     */
    @Override
    public void updateTcpState(TcpState tcpState) {
        String titleStr;
        if (tcpState.state == 0
                || tcpState.state == 3
                || tcpState.state == -1) {
            titleStr = getTitle() + "(未连接)";
        } else if (tcpState.state == 2) {
            titleStr = getTitle() + "(连接中...)";
        } else {
            titleStr = getTitle();
        }
        LogUtils.d(TAG, "ChatView update tcpState:" + tcpState.state + ",titleStr:" + titleStr);
        title.setText(titleStr);
    }

    /**
     * Marks which messages show a time label and rebuilds the media lists used by the gallery. A
     * message gets a label only when it is more than 5 minutes from the last labelled stamp, which
     * starts at the first message's own stamp, so the first message gets 0. For example, messages
     * at 0, 2, 6, 8 and 12 minutes get labels 0, 0, 1, 0 and 1. Empty or null input returns early
     * and leaves the previous media lists unchanged.
     */
    private void fixChatMsgList(List<ChatMsgBean> beanList) {
        if (beanList == null || beanList.size() <= 0) return;
        //控制每5分钟区间内展现出第一条的时间文本
        long lastStamp = beanList.get(0).getStamp();
        if (chatMsgImgVideoList == null) {
            chatMsgImgVideoList = new ArrayList<>();
            chatMsgSmallImgList = new ArrayList<>();
        } else {
            chatMsgImgVideoList.clear();
            chatMsgSmallImgList.clear();
        }
        String path = null;
        for (Iterator<ChatMsgBean> i = beanList.iterator(); i.hasNext(); ) {
            ChatMsgBean bean = i.next();
            long stamp = bean.getStamp();
            if (Math.abs(stamp - lastStamp) > 5 * 60 * 1000) {
                lastStamp = stamp;
                bean.setIsShowTime(1);
            } else {
                bean.setIsShowTime(0);

            }

            //图片视频多类数据聚合规则
            if (bean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue()
                    || bean.getContent_type() == ChatMsgBean.ContentType.VIDEO.getValue()) {
                // A sent message with an empty content path keeps that empty path and still adds
                // it to the list.
                path = bean.getContent();
                if (bean.getSendStatus() == ChatMsgBean.SendStatus.RECEIVESTATUS.getValue()) {
                    if (bean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue())
                        path = bean.getLarge_url();
                    else
                        path = bean.getTransformed_url();
                } else {
                    if (TextUtils.isEmpty(path)) {
                    } else {
                        File file = new File(path);
                        if (file.exists()) {
                            path = "file://" + path;
                        } else {
                            if (bean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue())
                                path = bean.getLarge_url();
                            else
                                path = bean.getTransformed_url();
                        }
                    }
                }

                chatMsgImgVideoList.add(path);

                // The small-image list prefers the local content file when it exists and otherwise
                // uses the same remote URL kind as the large list.
                if (StringUtils.isBlank(bean.getContent()) || !new File(bean.getContent()).exists())
                    chatMsgSmallImgList.add(bean.getContent_type() == ChatMsgBean.ContentType.IMAGE.getValue() ? bean.getLarge_url() : bean.getTransformed_url());
                else
                    chatMsgSmallImgList.add(bean.getContent());
            }

        }
        // Indices are written into hashMap after the loop, so each path maps to its position in
        // chatMsgImgVideoList; a path that appears twice keeps its later index.
        if (chatMsgImgVideoList != null && chatMsgImgVideoList.size() > 0) {
            for (int i = 0; i < chatMsgImgVideoList.size(); i++) {
                hashMap.put(chatMsgImgVideoList.get(i), i);
            }
        }

    }

    /**
     * Splits the package into pages of eight: 19 emoticons give ceil(19/8F) = 3 pages covering
     * [0,8), [8,16) and [16,19). Each page inflates pager_emoji, fills the first slots in order,
     * preferring static_url over url, shows each tag below its slot and makes every visible slot
     * send its emoticon through the presenter. An empty package clears the page lists and returns
     * without notifying the adapters.
     */
    @Override
    public void showEmoji(EmojiPackageBean emojiPackageBean) {
        mEmojiViews.clear();
        if (emotionPager == null) {
            emotionPager = new ArrayList<>();
        } else {
            emotionPager.clear();
        }

        List<EmojiBean> emoticons = emojiPackageBean.getEmoticons();
        if (emoticons == null || emoticons.size() == 0) return;

        double num = Math.ceil(emoticons.size() / 8F);
        int start, end;
        for (int i = 0; i < num; i++) {
            start = i * 8;
            end = (i + 1) * 8;
            // subList returns views onto the package's list, so each page refers to the same
            // EmojiBean objects.
            List<EmojiBean> temp = emoticons.subList(start, end > emoticons.size() ? emoticons.size() : end);
            emotionPager.add(temp);
        }

        for (List<EmojiBean> emotionChild : emotionPager) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_emoji, null);
            SimpleDraweeView emotionIv1 = (SimpleDraweeView) view.findViewById(R.id.iv_emotion_1);
            SimpleDraweeView emotionIv2 = (SimpleDraweeView) view.findViewById(R.id.iv_emotion_2);
            SimpleDraweeView emotionIv3 = (SimpleDraweeView) view.findViewById(R.id.iv_emotion_3);
            SimpleDraweeView emotionIv4 = (SimpleDraweeView) view.findViewById(R.id.iv_emotion_4);
            SimpleDraweeView emotionIv5 = (SimpleDraweeView) view.findViewById(R.id.iv_emotion_5);
            SimpleDraweeView emotionIv6 = (SimpleDraweeView) view.findViewById(R.id.iv_emotion_6);
            SimpleDraweeView emotionIv7 = (SimpleDraweeView) view.findViewById(R.id.iv_emotion_7);
            SimpleDraweeView emotionIv8 = (SimpleDraweeView) view.findViewById(R.id.iv_emotion_8);
            SimpleDraweeView[] array = {emotionIv1, emotionIv2, emotionIv3, emotionIv4, emotionIv5, emotionIv6, emotionIv7, emotionIv8};
            List<TextView> des_expressionArray = new ArrayList<>();
            des_expressionArray.add((TextView) view.findViewById(R.id.desc_emotion_1));
            des_expressionArray.add((TextView) view.findViewById(R.id.desc_emotion_2));
            des_expressionArray.add((TextView) view.findViewById(R.id.desc_emotion_3));
            des_expressionArray.add((TextView) view.findViewById(R.id.desc_emotion_4));
            des_expressionArray.add((TextView) view.findViewById(R.id.desc_emotion_5));
            des_expressionArray.add((TextView) view.findViewById(R.id.desc_emotion_6));
            des_expressionArray.add((TextView) view.findViewById(R.id.desc_emotion_7));
            des_expressionArray.add((TextView) view.findViewById(R.id.desc_emotion_8));

            for (int i = 0; i < emotionChild.size(); i++) {
                array[i].setVisibility(View.VISIBLE);
                array[i].setAspectRatio(1f);
                if (!StringUtils.isEmpty(emotionChild.get(i).static_url)) {
                    ImageUtil.showGif(array[i], emotionChild.get(i).static_url);
                } else {
                    ImageUtil.showGif(array[i], emotionChild.get(i).url);
                }
                des_expressionArray.get(i).setVisibility(View.VISIBLE);
                des_expressionArray.get(i).setText(emotionChild.get(i).tag);
            }

            mEmojiViews.add(view);
            for (int i = 0; i < 8; i++) {
                if (array[i].getVisibility() == View.VISIBLE) {
                    final EmojiBean emotion = emotionChild.get(i);
                    array[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            mPresenter.sendEmoji(emotion);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
            }
        }
        mEmojiAdapter.notifyDataSetChanged();
        emotionNavLayout.notifyDataSetChanged();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public ChatContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Separate handler used only by checkIfSendFailed.
     */
    private Handler mHander = new Handler();

    /**
     * Turned off by onTouch while the finger is in the cancel zone, so that amplitude stops
     * changing the volume icon.
     */
    private boolean shouldMonitoramplitude = true;

    /**
     * Integer division picks the icon: an amplitude of 57.3 gives 5 (vol_2), 125 gives 12 (vol6),
     * and anything from 140 up gives vol7; the update is posted to mHandler so the image change
     * runs on that handler's thread.
     */
    @Override
    public void amplitude(double amplitude) {
        int value = (int) (amplitude / 10);
        LogUtils.d(TAG, "语音分贝:" + value);
        if(shouldMonitoramplitude) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (value) {
                        case 0:
                        case 1:
                            volume.setImageResource(R.drawable.vol0);
                            break;
                        case 2:
                        case 3:
                            volume.setImageResource(R.drawable.vol_1);
                            break;
                        case 4:
                        case 5:
                            volume.setImageResource(R.drawable.vol_2);
                            break;
                        case 6:
                        case 7:
                            volume.setImageResource(R.drawable.vol3);
                            break;
                        case 8:
                        case 9:
                            volume.setImageResource(R.drawable.vol4);
                            break;
                        case 10:
                        case 11:
                            volume.setImageResource(R.drawable.vol5);
                            break;
                        case 12:
                            volume.setImageResource(R.drawable.vol6);
                            break;
                        case 13:
                            volume.setImageResource(R.drawable.vol7);
                            break;
                        default:
                            volume.setImageResource(R.drawable.vol7);
                            break;
                    }
                }
            });
        }
    }


    /**
     * onDown must return true, otherwise the detector would not receive the rest of the gesture;
     * flings are left unhandled and single taps fall back to the default.
     */
    public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;

        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Copies the adapter's selection into an ArrayList passed under "shareMsgList" to
     * ShareVoiceActivity; selection mode stays on until exitMutiShareMode runs.
     */
    public void go2MutiSharePage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ShareVoiceActivity.class);
        ArrayList<ChatMsgBean> seletecMsgs = new ArrayList<>();
        seletecMsgs.addAll(mAdapter.mSelectedList);
        intent.putExtra("shareMsgList", seletecMsgs);
        startActivity(intent);
    }

    /**
     * The global flag is cleared before refreshMode so that refreshMode takes the normal branch
     * and restores the title, back button and input bar.
     */
    public void exitMutiShareMode() {
        ChatConstant.isMutiSelectMode = false;
        mAdapter.mSelectedList.clear();
        mAdapter.notifyDataSetChanged();
        refreshMode();
    }


    /**
     * Stays null until the service connects; onPause checks it before stopping playback.
     */
    private SimpleMusicService.MusicBinder simpleMusicBinder;
    /**
     * On connect, the binder is kept and handed to mAdapter, so the adapter must already exist
     * when this callback runs.
     */
    private ServiceConnection simpleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            simpleMusicBinder = (SimpleMusicService.MusicBinder) iBinder;
            mAdapter.setMusicBinder(simpleMusicBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
}
