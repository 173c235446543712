/*
 * Drives a two-item list for one device: position 0 is a live one-tap home video panel, and
 * position 1 is a grid of auto-recorded videos. Tapping connect checks the network and the TCP
 * link. Then connectVideocall prepares the video view and queues a request on a main-looper
 * handler, which a hang-up within that second can still cancel. Call results, first-frame and
 * call-end callbacks update global state in the video call manager and VideoCallUtils, and
 * refreshOneKeyHomeState redraws the panel from that state. The top view holder is captured on
 * bind, so the panel methods rely on position 0 having been bound first.
 */
package com.evrovan.teemo.r1.business.home.teemohome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.bean.videocall.TcpOneKeyHomeCancelRequest;
import com.evrovan.teemo.r1.bean.videocall.base.CallDirection;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.TakePhoto;
import com.evrovan.teemo.r1.business.devmanager.settings.SettingsActivity;
import com.evrovan.teemo.r1.business.home.familyalbum.commentlist.FeedItemDetailActivity;
import com.evrovan.teemo.r1.business.videocall.VideoCallActivity;
import com.evrovan.teemo.r1.business.videocall.listener.CallMemberListener;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;
import com.evrovan.teemo.r1.custom.GridViewNoScroll;
import com.evrovan.teemo.r1.custom.animutils.AnimationsContainer;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.custom.videocall.MyAVRootView;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.manager.WakeManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.VideoCallUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the listener for the end of a frame animation, which restores the connect button
 * image.
 */
public class TeemoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AnimationsContainer.OnAnimationStoppedListener{
    /**
     * Held by reference, not copied here. refreshAutoRecordViewHolder checks its size for the
     * empty layouts, and each grid adapter built on bind reads this same list.
     */
    private final List<VideoItem> mAutoRecordVideos;
    private static final String TAG = TeemoItemAdapter.class.getSimpleName();
    /**
     * Created once per adapter and registered with the call manager in initAvRootView, so member
     * join and leave events update the top panel's video view.
     */
    private CallMemberListener mCallMemberListener = new OneKeyHomeCallMemberListener();
    /**
     * Auto-record switch value as set by setAutoRecrod: 0 selects the switched-off texts in
     * refreshAutoRecordViewHolder, and any other value selects the switched-on ones.
     */
    private int mAutoRecordOpen = 0;
    /**
     * View types returned by getItemViewType: position 0 is VIDEO_TOP and every other position is
     * VIDEO_LIST.
     */
    private static final int VIDEO_TOP = 1;
    private static final int VIDEO_LIST = 2;
    /**
     * Handler message codes: SEND_ONEKEYHOME carries a sessionId and sends the request, and
     * REFRESH_ONEKEYHOMESTATE redraws the top panel.
     */
    private static final int SEND_ONEKEYHOME = 100;
    /**
     * Delay in milliseconds, used both for the queued request and for the redraw after a hang-up.
     */
    private static final int SEND_ONEKEYHOME_DELAY = 1000;
    private static final int REFRESH_ONEKEYHOMESTATE = 101;

    private ConnectBtnOnClickListener onClickListener;
    /**
     * Holder last bound at position 0. Many panel methods dereference it without a null check, so
     * they need a prior bind.
     */
    private TopViewHolder oneKeyHomeViewHolder;
    private AnimationsContainer.FramesSequenceAnimation loadingAnimation;
    private videoCallBtnLisenter videoCallBtnLisenter;
    private AutoRecordLisenter mAutoRecordListener;
    /**
     * Holder last bound at position 1. It is null until then, and refreshAutoRecordViewHolder
     * treats that as nothing to update.
     */
    private AutoRecordGridViewHolder mAutoRecordViewHolder;
    private DeviceBean mDevice ;
    private Context mContext;
    private Handler mHandler;
    /**
     * Last captured frame. When its file exists on disk, showOneKeyHomeCover prefers it over the
     * member icon.
     */
    private TakePhoto mlastFramePic;
    /**
     * Gatekeeper for the connect button. With no network it shows a one-button dialog, and with a
     * broken TCP link it shows a toast; either case stops there. On mobile data the user must
     * confirm in a two-button dialog before connectVideocall runs, and on Wi-Fi it runs at once.
     */
    public class ConnectBtnOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            LogUtils.d(TAG + "_Video_Call", "OneKeyhomeBtn clicked! - " + Thread.currentThread().getName() + "," + Thread.currentThread().getId());
            if(!AppInfoUtils.isHasNetWork()){
                String noNetWork = MyApplication.getInstance().getString(R.string.tv_videocall_has_no_network);
                CommonDialog.showOneBtnDialog(mContext,noNetWork,"确定",new CommonDialog.Callback(){
                    @Override
                    public void ok() {
                    }

                    @Override
                    public void cancel() {
                    }
                });
                return;
            }else if(!AppInfoUtils.isTcpWorkWell()){
                String tcpNotConnect = MyApplication.getInstance().getString(R.string.tv_videocall_tcp_not_connect);
                ViewUtils.showToast(tcpNotConnect);
                return;
            }
            // Any network type other than Wi-Fi, such as cellular, asks for confirmation first.
            // Cancelling leaves all state unchanged.
            if(NetWorkUtils.getAPNType(MyApplication.getInstance()) != ConnectivityManager.TYPE_WIFI){
                String tips_title = MyApplication.getInstance().getString(R.string.tv_tips);
                String tips = MyApplication.getInstance().getString(R.string.videocall_4G_tips);
                String tips_continue = MyApplication.getInstance().getString(R.string.tv_continue);
                String tips_cancel = MyApplication.getInstance().getString(R.string.tv_cancel);
                CommonDialog.showTwoBtnWithTitleDialog(mContext, tips_title, tips, tips_continue, tips_cancel, new CommonDialog.Callback() {
                    @Override
                    public void ok() {
                        connectVideocall();
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }else {
                connectVideocall();
            }
        }
    }
    /**
     * Stores the switch value and redraws the grid item at once if it has been bound; otherwise
     * the value is applied on the grid's next bind.
     */
    public void setAutoRecrod(int autoRecrod) {
        this.mAutoRecordOpen = autoRecrod;

        refreshAutoRecordViewHolder();
    }

    public TeemoItemAdapter(Context context, List<VideoItem>videos, final DeviceBean device){
        mAutoRecordVideos = videos;
        mDevice = device;
        mContext = context;
        // Bound to the context's main looper, so both queued messages run on the UI thread, where
        // they touch views.
        mHandler = new Handler(mContext.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case SEND_ONEKEYHOME:
                        // The sessionId was read when connectVideocall queued the message, so the
                        // request uses the session that was current at tap time, not one second
                        // later.
                        String sessionId = msg.getData().getString("sessionId");
                        LogUtils.d(TAG,"handleMessage SEND_ONEKEYHOME,sessionId:"+sessionId);
                        makeOneKeyHomeRequest(sessionId);
                        break;
                    case REFRESH_ONEKEYHOMESTATE:
                        if(oneKeyHomeViewHolder != null) {
                            oneKeyHomeViewHolder.refreshOneKeyHomeState();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIDEO_TOP inflates the video panel layout, and every other type gets the auto-record
        // grid layout.
        return viewType == VIDEO_TOP ?  new TopViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_teemo_item_top, parent, false)) : new AutoRecordGridViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_teemo_item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        final String deviceId = mDevice.deviceId;

        if(type == VIDEO_TOP){
            LogUtils.d(TAG + "_Video_Call","onBindViewHolder");
            // The bound holder and its enlarge icon are kept in fields so handler messages, call
            // callbacks and the public methods can reach the panel later.
            oneKeyHomeViewHolder = (TopViewHolder) holder;
            iv_enlarge  = oneKeyHomeViewHolder.iv_enlarge;
            oneKeyHomeViewHolder.btn_disconnectHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.d(TAG,"btn_disconnectHome was clicked , now endOneKeyHome");
                    // Disabled at once to block repeated taps. refreshOneKeyHomeState enables it
                    // again only in the two active-session looks.
                    oneKeyHomeViewHolder.btn_disconnectHome.setEnabled(false);
                    R1VideoCallManager.getInstance().beginTakePhoto(mDevice.user_id,"onekeyhome");
                    TraceManager.getInstance().sendPing("main", "click", "mainhomehangup");
                    // Order matters here. A request still queued in the handler is dropped first
                    // so it cannot go out after the end. Then the manager ends the session, and
                    // the state is forced to NotConnected; the old state is only logged.
                    cancelSendOneKeyhomeIfCan();
                    R1VideoCallManager.getInstance().endOneKeyHome();
                    R1VideoCallManager.getInstance().resetTcpOfflineTimer();
                    VideoCallUtils.OneKeyHomeSate lastCallState = VideoCallUtils.getOnekeyHomeState();
                    LogUtils.d(TAG,"lastCallState:"+lastCallState);
                    VideoCallUtils.setOnekeyHomeState(VideoCallUtils.OneKeyHomeSate.NotConnected);
                    // Any pending redraw is replaced, and the panel is redrawn one second later
                    // rather than at once.
                    mHandler.removeMessages(REFRESH_ONEKEYHOMESTATE);
                    mHandler.sendEmptyMessageDelayed(REFRESH_ONEKEYHOMESTATE, SEND_ONEKEYHOME_DELAY);
                }
            });
            // A fresh listener is created on every bind, and the automatic connect path below
            // reuses it.
            onClickListener = new ConnectBtnOnClickListener();
            oneKeyHomeViewHolder.btn_home_connect.setOnClickListener(onClickListener);
            iv_enlarge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TraceManager.getInstance().sendPing("main", "click", "mainhomefullscreen");
                    VideoCallUtils.holdVideoStream = true;
                    enlargeOneKeyHome();
                }
            });

            // 每次onBind都检查是否要自动走连接流程
            if(shouldAutoConnect() && !R1VideoCallManager.getInstance().isVideoHomeing){
                R1VideoCallManager.getInstance().isVideoHomeing = true;
                onClickListener.onClick(oneKeyHomeViewHolder.btn_home_connect);
            }

            // Redraws from the global state so a rebound holder matches a session that is already
            // in progress.
            oneKeyHomeViewHolder.refreshOneKeyHomeState();

            oneKeyHomeViewHolder.btn_videocall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a registered listener the tap does nothing, and holdVideoStream is
                    // left unchanged.
                    if(videoCallBtnLisenter != null){
                        VideoCallUtils.holdVideoStream = true;
                        videoCallBtnLisenter.videoCallBtnClicked();
                        TraceManager.getInstance().sendPing("main", "click", "mainvideochat");
                    }
                }
            });
            //方案1.用代码在布局上为图像预留距离顶部的高度
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) oneKeyHomeViewHolder.rootContainerView.getLayoutParams();
            // A zero value keeps the layout's own top margin; otherwise the video container starts
            // 16 dp below that bottom. Example: navBarBottom 200 px with 16 dp at 48 px gives a
            // top margin of 248 px.
            int navBarBottom = CacheVariableUtils.getInstance().getHomeNavBarBottom();
            if(navBarBottom != 0){
                int topMargin = DensityUtils.dip2px(16);
                int rootContainerTop = navBarBottom + topMargin;
                LogUtils.d(TAG,"navBarBottom:"+navBarBottom +",topMargin:"+topMargin+",rootContainerTop:"+rootContainerTop + ", layoutParams.topMargin:" + layoutParams.topMargin);
                layoutParams.setMargins(layoutParams.leftMargin,rootContainerTop,layoutParams.rightMargin,layoutParams.bottomMargin);
                oneKeyHomeViewHolder.rootContainerView.setLayoutParams(layoutParams);
            }
        }else if(type == VIDEO_LIST){
            mAutoRecordViewHolder = (AutoRecordGridViewHolder)holder;
            // A new grid adapter is built over the shared list on every bind, so rebinding item 1
            // through updateRedPoint redraws the grid.
            VideoGridViewAdapter myGridAdapter = new VideoGridViewAdapter(mContext, mAutoRecordVideos);
            mAutoRecordViewHolder.gl_videolist.setAdapter(myGridAdapter);
            mAutoRecordViewHolder.tv_checkmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mAutoRecordListener != null){
                        mAutoRecordListener.checkMoreClicked();
                    }
                }
            });
            mAutoRecordViewHolder.gl_videolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    LogUtils.d(TAG,"setOnItemClickListener:"+i);
                    VideoItem videoItem = null;
                    // Guards against positions past the end of the list. Such a tap passes null to
                    // videoItemClicked, which must accept it.
                    if(i <= mAutoRecordVideos.size()-1){
                        videoItem = mAutoRecordVideos.get(i);
                        LogUtils.d(TAG,"setOnItemClickListener:"+i + ",videoItem:"+videoItem.id);
                    }
                    if(mAutoRecordListener != null){
                        mAutoRecordListener.videoItemClicked(videoItem);
                    }
                }
            });
            mAutoRecordViewHolder.tv_learnmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TraceManager.getInstance().sendPing("main", "click", "autorecord_learnmore");
                    // Opens the in-app web page with a title and a fixed help address as extras.
                    Intent intent = new Intent(mContext, WebviewActivity.class);
                    intent.putExtra("title", mContext.getString(R.string.feeditemdetail_learnmore));
                    intent.putExtra("url", "http://help.example/web/faqnew/r1/r1_autorecord.html ");
                    mContext.startActivity(intent);
                }
            });
            mAutoRecordViewHolder.tv_learnmore.getPaint().setFakeBoldText(true);
            mAutoRecordViewHolder.tv_open_autoreocrd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TraceManager.getInstance().sendPing("main", "click", "go2open_autorecord");
                    // Passes the current DeviceBean to the settings screen, which offers the
                    // switch that turns auto-record on.
                    Intent intent = new Intent(mContext, SettingsActivity.class);
                    intent.putExtra("device", mDevice);
                    mContext.startActivity(intent);
                }
            });
            // Applies the switch state and the empty-list layout to the freshly bound holder.
            refreshAutoRecordViewHolder();
        }
    }
    /**
     * Sets the top item's height to the display height minus 70 dp, with a floor of 450 px.
     * Example: a 1920 px display with 70 dp at 210 px gives 1710; a result below 450 becomes 450.
     * The params object is changed in place, and the top holder must be bound.
     */
    public void calculateTopViewHolderHeight(){
        ViewGroup.LayoutParams layoutParams = oneKeyHomeViewHolder.itemView.getLayoutParams();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int calcuteHeight =  wm.getDefaultDisplay().getHeight()-DensityUtils.dip2px(70);
        int minHeight = 450;
        int finalHeight = Math.max(calcuteHeight,minHeight) ;
            layoutParams.height = finalHeight;
    }
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIDEO_TOP : VIDEO_LIST;
    }

    @Override
    public int getItemCount() {
        // Fixed count: the list always shows exactly the video panel and the grid, whatever the
        // size of the video list.
        return 2;
    }

    /**
     * Holds the panel views. avRootView comes from the video call manager, not from this item's
     * layout, and initAvRootView attaches it to rootContainerView.
     */
    private class TopViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView iv_onekeyhomeCover;
        private ImageView btn_home_connect;
        private TextView tv_tips;
        private ImageView iv_enlarge;
        private FrameLayout rootContainerView;
        private ImageView btn_disconnectHome;
        private MyAVRootView avRootView;
        private View btn_videocall;
        private ProgressBar pb_home_loading;

        public TopViewHolder(View itemView) {
            super(itemView);
            iv_onekeyhomeCover  =(SimpleDraweeView) itemView.findViewById(R.id.iv_one_key_home_cover);
            btn_home_connect  =(ImageView) itemView.findViewById(R.id.btn_connnect);
            tv_tips = (TextView) itemView.findViewById(R.id.tv_tips);
            iv_enlarge  =(ImageView) itemView.findViewById(R.id.iv_enlarge);
            rootContainerView =(FrameLayout) itemView.findViewById(R.id.ll_av_root_view);
            btn_disconnectHome =(ImageView) itemView.findViewById(R.id.btn_home_disconnect);
            avRootView = R1VideoCallManager.getInstance().getAvRootView();
            pb_home_loading = (ProgressBar) itemView.findViewById(R.id.pb_homeloading);
            btn_videocall = itemView.findViewById(R.id.rl_videocall);

        }

        /**
         * Configures the manager-supplied video view on the UI thread: small-window size and
         * margins, mode, and a callback that relays out and sets render modes once the sub views
         * exist. It then hands the view and the member listener to the manager. A second pass one
         * second later applies the layout and the gesture listener to view 0 again if that view
         * exists by then.
         */
        public void initAvRootView() {
            LogUtils.d(TAG + "_Video_Call","test size initAvRootView GestureListener");
            updateUI(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG,"initAvRootView:initAvRootView");
                    avRootView.setRootView(rootContainerView);
                    avRootView.setGravity(0);
                    avRootView.setSubWidth(DensityUtils.dip2px(112));
                    avRootView.setSubHeight(100);
                    avRootView.setSubMarginY(DensityUtils.dip2px(15));
                    avRootView.setSubMarginX(DensityUtils.dip2px(12));
                    avRootView.setSubPadding(DensityUtils.dip2px(5));
                    avRootView.setRootViewMode(MyAVRootView.AVRootViewMode.OneKeyHome);
                    avRootView.setUserCardEnable(false);
                    avRootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
                        @Override
                        public void onSubViewCreated() {
                            LogUtils.d(TAG + "_Video_Call","test size setSubCreatedListener was execute");
                            reLayoutAVRootView();
                            // Walks view indexes 0 to 9 and sets fit-to-view rendering without
                            // rotation on each. Only index 0 gets the gesture listener.
                            for(int i=0;i<10;i++){
                                AVVideoView minorView = avRootView.getViewByIndex(i);
                                minorView.setRotate(false);
                                minorView.setDiffDirectionRenderMode(AVVideoView.ILiveRenderMode.SCALE_TO_FIT);
                                minorView.setSameDirectionRenderMode(AVVideoView.ILiveRenderMode.SCALE_TO_FIT);
                                if(i==0){
                                    minorView.setGestureListener(new OneKeyHomeGestureListener());
                                }
                                DisplayMetrics displayMetrics = VideoCallUtils.getScreenSize(mContext);
                                LogUtils.d(TAG + "_Video_Call","test size setSubCreatedListener index:"+i+ minorView +",top:"+minorView.getPosTop()+",left:"+minorView.getPosLeft()+",width:"+minorView.getWidth()+",height:"+minorView.getPosHeight()+",screenWidth:"+displayMetrics.widthPixels +",screenHeight:"+displayMetrics.heightPixels);
                            }
                        }
                    });
                    // Hands the manager the configured view and then this adapter's member
                    // listener.
                    R1VideoCallManager.getInstance().initAvView(avRootView);
                    R1VideoCallManager.getInstance().setILVBCallMemberListener(mCallMemberListener);
                    // One second later the relayout and gesture setup run again for view 0; a
                    // missing view 0 skips this step.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AVVideoView minorView = avRootView.getViewByIndex(0);
                            if(minorView!= null){
                                reLayoutAVRootView();
                                LogUtils.d(TAG,"test init setGestureListener 2222,minorView.hashCode:"+minorView.hashCode());
                                minorView.setGestureListener(new OneKeyHomeGestureListener());
                                LogUtils.d(TAG + "_Video_Call","test size initAvRootView  VideoView:"+minorView+" - left:"+minorView.getPosLeft() + ",top:"+minorView.getPosTop()+",width:"+minorView.getWidth()+",height:"+minorView.getHeight());
                            }
                        }
                    },1000);
                }
            });
        }

        /**
         * Chooses one of three looks from isVideoHomeing and the global state. Connecting or
         * Connected shows the blurred cover, loading text, spinner and hang-up button. HasVideo
         * hides the cover, tips and connect button and shows enlarge and hang-up. Anything else,
         * including isVideoHomeing false, shows the idle cover and an enabled connect button.
         */
        public void refreshOneKeyHomeState() {

            LogUtils.d(TAG + "_Video_Call","refreshOneKeyHomeState - isVideoHomeing:"+R1VideoCallManager.getInstance().isVideoHomeing+",OneKeyHomeSate:"+VideoCallUtils.getOnekeyHomeState()+":"+Thread.currentThread().getName());
            if(R1VideoCallManager.getInstance().isVideoHomeing && (VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.Connected||VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.Connecting)){
                WakeManager.getInstance().acquire();
                showOneKeyHomeCover(iv_onekeyhomeCover,true);
                if(tv_tips != null) {
                    tv_tips.setVisibility(View.VISIBLE);
                    String tips = mContext.getResources().getString(R.string.onekeyhomeloading);
                    tv_tips.setText(tips);
                }
                if(iv_enlarge != null) {
                    iv_enlarge.setVisibility(View.GONE);
                }
                if(btn_disconnectHome != null) {
                    btn_disconnectHome.setEnabled(true);
                    btn_disconnectHome.setVisibility(View.VISIBLE);
                }
                showOneKeyHomeBtn(true);
                enableOneKeyHomeBtn(false);
                showOneKeyHomeLoading(true);
            }else if(R1VideoCallManager.getInstance().isVideoHomeing && VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.HasVideo){
                WakeManager.getInstance().acquire();
                showOneKeyHomeBtn(false);
                enableOneKeyHomeBtn(false);
                showOneKeyHomeLoading(false);
                showOneKeyHomeCover(iv_onekeyhomeCover,false);
                if(tv_tips != null) {
                    tv_tips.setVisibility(View.GONE);
                }
                if(iv_enlarge != null) {
                    iv_enlarge.setVisibility(View.VISIBLE);
                }
                if(btn_disconnectHome != null){
                    btn_disconnectHome.setEnabled(true);
                    btn_disconnectHome.setVisibility(View.VISIBLE);
                }

            }else{
                // NotConnected after a hang-up also takes this branch. The release here pairs with
                // the acquire in the two active branches.
                WakeManager.getInstance().release();
                showOneKeyHomeBtn(true);
                enableOneKeyHomeBtn(true);
                showOneKeyHomeLoading(false);
                if(btn_disconnectHome != null) {
                    btn_disconnectHome.setEnabled(false);
                    btn_disconnectHome.setVisibility(View.GONE);
                }
                if(tv_tips != null) {
                    tv_tips.setVisibility(View.GONE);
                    String tips = mContext.getResources().getString(R.string.watch);
                    tv_tips.setText(tips);
                }
                if(iv_enlarge != null) {
                    iv_enlarge.setVisibility(View.GONE);
                }
                showOneKeyHomeCover(iv_onekeyhomeCover,true);
            }
        }
    }

    /**
     * Holds the grid item's views. The title and check-more labels are made bold once, at
     * creation.
     */
    private class AutoRecordGridViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_autorecord_title;
        public TextView tv_autorecord_sw;
        public RelativeLayout rl_autorecord_empty;
        public TextView tv_autorecord_state;
        public TextView tv_autorecord_state_tips;
        public TextView tv_open_autoreocrd;
        public TextView tv_learnmore;
        public GridViewNoScroll gl_videolist;
        public LinearLayout ll_autoreocord_list;
        public TextView tv_checkmore;
        public AutoRecordGridViewHolder(View itemView) {
            super(itemView);
            tv_autorecord_title = (TextView) itemView.findViewById(R.id.tv_autorecord_title);
            tv_autorecord_title.getPaint().setFakeBoldText(true);
            tv_autorecord_sw = (TextView) itemView.findViewById(R.id.tv_autorecord_sw);
            rl_autorecord_empty = (RelativeLayout) itemView.findViewById(R.id.rl_autorecord_empty);
            tv_autorecord_state =  (TextView) itemView.findViewById(R.id.tv_autorecord_state);
            tv_autorecord_state_tips =  (TextView) itemView.findViewById(R.id.tv_autorecord_state_tips);
            tv_open_autoreocrd =  (TextView) itemView.findViewById(R.id.tv_open_autoreocrd);
            tv_learnmore =  (TextView) itemView.findViewById(R.id.tv_learnmore);
            ll_autoreocord_list =  (LinearLayout) itemView.findViewById(R.id.ll_autoreocord_list);
            gl_videolist = (GridViewNoScroll) itemView.findViewById(R.id.gl_videolist);
            tv_checkmore = (TextView) itemView.findViewById(R.id.tv_checkmore);
            tv_checkmore.getPaint().setFakeBoldText(true);
        }
    }
    @Override
    public void AnimationStopped() {
        oneKeyHomeViewHolder.btn_home_connect.setImageResource(R.drawable.btn_homeconnect);
   }
    /**
     * When shown, the cover image is chosen in order: a last-frame file that exists on disk,
     * blurred; else the member's icon URL, blurred; else the default background drawable. A null
     * view is ignored, and show false only hides the view.
     */
    public void showOneKeyHomeCover(SimpleDraweeView iv_onekeyhomeCover,boolean show){
        if(iv_onekeyhomeCover!= null){
            if(show) {
                String image = "";
                // The member lookup may find nobody. That leaves image empty, so without a frame
                // file the default drawable is used.
                Member member = R1UserManager.getInstance().findMemberById(mDevice.user_id);
                if(member != null){
                    image = member.getIconUrl();
                }
                if (mlastFramePic != null && !StringUtils.isBlank(mlastFramePic.picPath) && new File(mlastFramePic.picPath).exists()) {
                    Uri uri = Uri.fromFile(new File(mlastFramePic.picPath));
                    SimpleDraweeViewUtils.showBlur(iv_onekeyhomeCover, uri, mlastFramePic.bitmap);
                } else {
                    if(!StringUtils.isBlank(image)){
                        SimpleDraweeViewUtils.showBlur(iv_onekeyhomeCover,image);
                    }else{
                        SimpleDraweeViewUtils.show(iv_onekeyhomeCover, R.drawable.onekeyhome_bg);
                    }
                }
                iv_onekeyhomeCover.setVisibility(View.VISIBLE);
            }else{
                iv_onekeyhomeCover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses among four layouts from two inputs. Switch 0 with no videos shows the empty panel
     * with the closed-state text and a link to open settings. A non-zero switch with no videos
     * shows a no-video text, a tip and a learn-more link. A non-empty list always shows the grid,
     * with the switch label visible only when the switch is 0. A null list counts as empty.
     */
    public void refreshAutoRecordViewHolder() {
        if (mAutoRecordViewHolder != null){
            if(mAutoRecordOpen == 0){
                mAutoRecordViewHolder.tv_autorecord_sw.setText(R.string.tv_auto_record_close);
                mAutoRecordViewHolder.tv_autorecord_sw.setVisibility(View.VISIBLE);
                if(mAutoRecordVideos == null ||mAutoRecordVideos.size() <= 0){
                    mAutoRecordViewHolder.ll_autoreocord_list.setVisibility(View.GONE);
                    mAutoRecordViewHolder.rl_autorecord_empty.setVisibility(View.VISIBLE);
                    mAutoRecordViewHolder.tv_autorecord_state.setText(R.string.tv_autorecord_sateclose);
                    mAutoRecordViewHolder.tv_autorecord_state_tips.setVisibility(View.GONE);
                    mAutoRecordViewHolder.tv_open_autoreocrd.setText(R.string.tv_open_autorecord);
                    mAutoRecordViewHolder.tv_open_autoreocrd.setVisibility(View.VISIBLE);
                    mAutoRecordViewHolder.tv_learnmore.setVisibility(View.GONE);
                }else{
                    mAutoRecordViewHolder.ll_autoreocord_list.setVisibility(View.VISIBLE);
                    mAutoRecordViewHolder.rl_autorecord_empty.setVisibility(View.GONE);
                }
            }else{
                mAutoRecordViewHolder.tv_autorecord_sw.setVisibility(View.GONE);
                if(mAutoRecordVideos == null ||mAutoRecordVideos.size() <= 0){
                    mAutoRecordViewHolder.ll_autoreocord_list.setVisibility(View.GONE);
                    mAutoRecordViewHolder.rl_autorecord_empty.setVisibility(View.VISIBLE);
                    mAutoRecordViewHolder.tv_autorecord_state.setText(R.string.tv_no_auto_record_video);
                    mAutoRecordViewHolder.tv_autorecord_state_tips.setText(R.string.tv_no_auto_record_video_tip);
                    mAutoRecordViewHolder.tv_autorecord_state_tips.setVisibility(View.VISIBLE);
                    mAutoRecordViewHolder.tv_learnmore.setText(R.string.tv_learnmore_autorecord);
                    mAutoRecordViewHolder.tv_learnmore.setVisibility(View.VISIBLE);
                    mAutoRecordViewHolder.tv_open_autoreocrd.setVisibility(View.GONE);
                }else{
                    mAutoRecordViewHolder.ll_autoreocord_list.setVisibility(View.VISIBLE);
                    mAutoRecordViewHolder.rl_autorecord_empty.setVisibility(View.GONE);
                }
            }
        }
    }

    public videoCallBtnLisenter getVideoCallBtnLisenter() {
        return videoCallBtnLisenter;
    }

    public void setVideoCallBtnLisenter(com.evrovan.teemo.r1.business.home.teemohome.TeemoItemAdapter.videoCallBtnLisenter videoCallBtnLisenter) {
        this.videoCallBtnLisenter = videoCallBtnLisenter;
    }
    /**
     * Enlarge icon of the bound top holder, copied in onBindViewHolder.
     */
    private ImageView iv_enlarge ;
    /**
     * Sends the request from the logged-in user to this device's user. user_id must parse as a
     * decimal long, or Long.valueOf throws NumberFormatException.
     */
    public void makeOneKeyHomeRequest(String sessionId){
        LogUtils.d(TAG,"sendDelayedHomeTcp -  makeOneKeyHomeRequest:" + sessionId);
        Long localUserId = LoginRepository.getInstance().getUserId();
        List<Long> inviteIds = new ArrayList<>();
        inviteIds.add(Long.valueOf(mDevice.user_id));
        R1VideoCallManager.getInstance().sendOneKeyHomeRequest(localUserId, inviteIds,sessionId);
    }
    /**
     * Opens the full-screen call screen with direction OneKeyHomeEnlarge and CallType 2. The shown
     * name falls back to the user id when the current family has no such member; for example, user
     * 42 gives the name "42". The head image stays empty when the member lookup finds nobody.
     */
    public void enlargeOneKeyHome(){
        Intent intent=new Intent();
        intent.putExtra("userId",mDevice.user_id);
        intent.setClass(mContext, VideoCallActivity.class);
        Family currentFamily = R1UserManager.getInstance().getCurrentFamily();
        Member targetUser =  currentFamily.findMemberById(mDevice.user_id);
        String targetUserName = targetUser != null ? targetUser.name : "" + mDevice.user_id;
        String targetUserImage = "";
        Member member = R1UserManager.getInstance().findMemberById(mDevice.user_id);
        if(member != null){
            targetUserImage = member.getIconUrl();
        }
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(mDevice.user_id);
        Bundle bundle = new Bundle();
        bundle.putInt("type", CallDirection.OneKeyHomeEnlarge.getValue());
        bundle.putString("LocalUserId", "" + LoginRepository.getInstance().getUserId());
        bundle.putString("userName",targetUserName);
        bundle.putString("userHeadImage",targetUserImage);
        bundle.putStringArrayList("callMembers", userIds);
        bundle.putInt("CallType", 2);
        intent.putExtra("arguments", bundle);
        mContext.startActivity(intent);
        LogUtils.d(TAG + "_Video_Call_1", "enlarge onekeyhome screen!");
    }

    /**
     * The member lookup must find the device's user for this to succeed. A blank name falls back
     * to the user id.
     */
    public String getUserName(){
        String username = R1UserManager.getInstance().findMemberById(mDevice.user_id).name;
        if(StringUtils.isBlank(username)){
            username = "" + mDevice.user_id;
        }
        return username;
    }

    public class OneKeyHomeMakeCallCallBack implements R1VideoCallManager.MakeCallCallBack{

        @Override
        public void doStartMakeCall(int callId, List<String> ids) {

        }

        /**
         * Results arrive with an action code and are handled on the UI thread through the context,
         * which must be an Activity. Codes -10, -9, -7, -6, -1 and -5 trace a hang-up reason,
         * clear the flag, end the call, redraw the panel and toast; -6, -1 and -5 also post a
         * cancel request. Codes -4, -3 and -2 only toast, 0 only logs, and any other code changes
         * nothing on screen.
         */
        @Override
        public void doMakeCallReturn(String userId, String userName, final int action, final String sessionId) {
            LogUtils.i(TAG, "doMakeCallReturn action:" + action);
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    switch (action) {
                        case -10:
                            sendHungupBean("loginsdk_failed",sessionId);
                            R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                            R1VideoCallManager.getInstance().endCall();
                            oneKeyHomeViewHolder.refreshOneKeyHomeState();
                            msg = "一键回家失败,请稍后再试!";
                            showTips(msg);
                            break;
                        case -9:
                            sendHungupBean("home_abort",sessionId);
                            R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                            R1VideoCallManager.getInstance().endCall();
                            oneKeyHomeViewHolder.refreshOneKeyHomeState();
                            msg = "一键回家失败,请稍后再试";
                            showTips(msg);
                            break;
                        case -7:
                            sendHungupBean("cameraoff",sessionId);
                            LogUtils.d(TAG, "runOnUiThread ACTION_ERROR_CAMERA_OFF :" + Thread.currentThread().getName());
                            R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                            R1VideoCallManager.getInstance().endCall();
                            oneKeyHomeViewHolder.refreshOneKeyHomeState();
                            msg = "设备已关闭摄像头，您可以使用视频通话";
                            showTips(msg);
                            break;
                        case 0:
                            LogUtils.d(TAG, "test ANR : runOnUiThread ACTION_ACCEPT ");
                            break;
                        case -6:
                            sendHungupBean("timeout",sessionId);
                            LogUtils.d(TAG, "runOnUiThread ACTION_ERROR_WAIT_ONEKEYHOME_TIMEOUT:" + Thread.currentThread().getName());
                            msg = "一键回家超时";
                            R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                            R1VideoCallManager.getInstance().endCall();
                            oneKeyHomeViewHolder.refreshOneKeyHomeState();
                            showTips(msg);
                            // After the teardown, a cancel request is posted for the target list
                            // that connectVideocall stored.
                            sendEndOneKeyHomeTcp();
                            break;
                        case -1:
                            sendHungupBean("tcp_timeout",sessionId);
                            LogUtils.d(TAG, "runOnUiThread ACTION_ERROR_TCP_TIMEOUT:" + Thread.currentThread().getName());
                            msg = "服务器超时";
                            R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                            R1VideoCallManager.getInstance().endCall();
                            oneKeyHomeViewHolder.refreshOneKeyHomeState();
                            showTips(msg);
                            sendEndOneKeyHomeTcp();
                            break;
                        case -5:
                            sendHungupBean("offline",sessionId);
                            LogUtils.d(TAG, "runOnUiThread ACTION_ERROR_OFF_LINE: " + Thread.currentThread().getName());
                            msg = "对方不在线";
                            R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                            R1VideoCallManager.getInstance().endCall();
                            oneKeyHomeViewHolder.refreshOneKeyHomeState();
                            showTips(msg);
                            sendEndOneKeyHomeTcp();
                            break;
                        case -4:
                            LogUtils.d(TAG, "runOnUiThread ACTION_ERROR_CANCEL ");
                            msg = "取消";
                            ViewUtils.showToast(msg);
                            break;
                        case -3:
                            LogUtils.d(TAG, "runOnUiThread ACTION_ERROR_REJECT");
                            msg = "对方拒接";
                            ViewUtils.showToast(msg);
                            break;
                        case -2:
                            LogUtils.d(TAG, "runOnUiThread ACTION_ERROR_CALL_TIMEOUT ");
                            msg = "呼叫超时";
                            ViewUtils.showToast(msg);
                            break;
                        default:
                            LogUtils.d(TAG, "test ANR : runOnUiThread default:" + msg);
                            msg = action + "";
                            break;
                    }
                    LogUtils.d(TAG, "test ANR : runOnUiThread finish!");
                }
            });
        }
    }

    /**
     * Builds a cancel request from the manager's current user and stored target list, stamped with
     * the adjusted timestamp, and posts its message on the default RxBus.
     */
    public void sendEndOneKeyHomeTcp() {
        long userId = R1VideoCallManager.getInstance().getCurrentUserId();
        List<Long> toIds = R1VideoCallManager.getInstance().getCurrentOneKeyHomeTarget();
        TcpOneKeyHomeCancelRequest tcpOneKeyHomeCancelRequest = TcpOneKeyHomeCancelRequest.create(userId, toIds, TimestampUtils.getAdjustTimeStamp());
        LogUtils.d(TAG + "_Video_Call", " sendEndOneKeyHome : " + tcpOneKeyHomeCancelRequest.data.getTo_ids().size());
        RxBus.getDefault().post(tcpOneKeyHomeCancelRequest.getSendMessage());
    }

    /**
     * Traces a hang-up with the given reason and session id through the trace manager.
     */
    public void sendHungupBean(String reason, String sessionId){
        TraceBean traceBean = TraceBean.createHungUpBean(reason,sessionId);
        TraceManager.getInstance().sendPing(traceBean);
    }

    /**
     * Shows the text as a toast and also writes it to the log.
     */
    public void showTips(String tips) {
        ViewUtils.showToast(tips);
        LogUtils.d(TAG,"showTips:"+tips );
    }

    /**
     * Each override only returns the base class result, false for the boolean ones, so touches on
     * view 0 get the default gesture handling.
     */
    public class OneKeyHomeGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            return super.onContextClick(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
    /*
    ******OnKeyHome Function *******
     */
    public class OneKeyHomeCallMemberListener implements CallMemberListener {

        /**
         * A member who leaves is removed from the shared video view, and a member who joins
         * triggers a check for new members.
         */
        @Override
        public void onMemberEvent(String id, boolean bEnter) {
            LogUtils.d(TAG + "_Video_Call", "initAvRootView onMemberEvent:" + id + "| bEnter:" + bEnter + " checkUserJoin");
            if(!bEnter) {
                oneKeyHomeViewHolder.avRootView.userExit(id);
            }else {
                oneKeyHomeViewHolder.avRootView.checkUserJoin();
            }
        }

        @Override
        public void onMicEvent( String id, boolean bEnable) {

        }

        @Override
        public void onCameraEvent(String id, boolean bEnable) {

        }
    }
    /**
     * mContext must be an Activity. The runnable runs at once when already on the UI thread and is
     * queued otherwise.
     */
    public void updateUI(Runnable runnable){
        ((Activity)mContext).runOnUiThread(runnable);
    }
    /**
     * Posts the runnable on the main-looper handler, so it runs on the UI thread after the given
     * number of milliseconds.
     */
    public void runDelay(Runnable runnable,int miliSecond){
        mHandler.postDelayed(runnable,miliSecond);
    }
    /**
     * Attaches the manager's video view to this panel again, redraws it and restores this
     * adapter's call listener. It is skipped when position 0 has never been bound. initAvRootView
     * only queues its setup through runOnUiThread, so when called off the UI thread the calls
     * after it may run first.
     */
    public void attachBack2OneKeyHome() {
        if(oneKeyHomeViewHolder != null){
            LogUtils.d(TAG + "_Video_Call","attachBack2OneKeyHome");
            oneKeyHomeViewHolder.initAvRootView();
            oneKeyHomeViewHolder.refreshOneKeyHomeState();
            oneKeyHomeViewHolder.avRootView.setDeviceRotation(0);
            oneKeyHomeViewHolder.avRootView.setUserCardEnable(false);
            oneKeyHomeViewHolder.avRootView.checkUserJoin();
            R1VideoCallManager.getInstance().setCallListener(new OneKeyHomeILVCallListener());
        }
    }
    /**
     * Sizes the video layout on the UI thread to the container's current pixel size. A container
     * not yet laid out reports 0 by 0.
     */
    public void reLayoutAVRootView() {
      updateUI(new Runnable() {
            @Override
            public void run() {
                int width = oneKeyHomeViewHolder.rootContainerView.getWidth();
                int height = oneKeyHomeViewHolder.rootContainerView.getHeight();
                LogUtils.d(TAG + "_Video_Call","test size reLayoutAVRootView oneKeyHomeViewHolder.rootContainerView width:"+width+",height:"+height);
                oneKeyHomeViewHolder.avRootView.relayoutVideoLayout(width,height);
                oneKeyHomeViewHolder.avRootView.refreshUserCardViewLayout();
            }
        });
    }
    /**
     * These three helpers null-check the view but not the holder, so the top item must already be
     * bound.
     */
    public void showOneKeyHomeBtn(boolean show) {
        LogUtils.d(TAG,"showOneKeyHomeBtn :"+show);
        if(oneKeyHomeViewHolder.btn_home_connect != null){
            if(show){
                oneKeyHomeViewHolder.btn_home_connect.setVisibility(View.VISIBLE);
            }else{
                oneKeyHomeViewHolder.btn_home_connect.setVisibility(View.GONE);
            }
        }
    }
    public void enableOneKeyHomeBtn(boolean enable) {
        LogUtils.d(TAG,"enableOneKeyHomeBtn :"+enable);
        if(oneKeyHomeViewHolder.btn_home_connect != null){
            oneKeyHomeViewHolder.btn_home_connect.setEnabled(enable);
        }
    }
    public void showOneKeyHomeLoading(boolean show) {
        LogUtils.d(TAG,"showOneKeyHomeLoading :"+show);
        if(oneKeyHomeViewHolder.pb_home_loading != null){
            if(show){
                oneKeyHomeViewHolder.pb_home_loading.setVisibility(View.VISIBLE);
            }else{
                oneKeyHomeViewHolder.pb_home_loading.setVisibility(View.GONE);
            }
            LogUtils.d(TAG,"showOneKeyHomeLoading:"+show + " finish!");
        }
    }
    /**
     * Registered by connectVideocall and attachBack2OneKeyHome. Once a call is established the
     * local mic is turned off.
     */
    public class OneKeyHomeILVCallListener implements ILVCallListener{
        @Override
        public void onCallEstablish(int callId) {
            LogUtils.d(TAG,"OneKeyHomeILVCallListener onCallEstablish " + Thread.currentThread().getName());
            R1VideoCallManager.getInstance().enableMic(false);
        }

        @Override
        public void onCallEnd(int callId, int endResult, String endInfo) {
            LogUtils.d(TAG + "_Video_Call", "OneKeyHomeILVCallListener onCallEnd - callId:"+callId+",endResult:"+endResult+",endInfo:"+endInfo+",callId:"+callId+",CurrentCallId:"+R1VideoCallManager.getInstance().getCurrentCallId());
            // End events for any other call id are ignored, so a stale end cannot tear down a
            // newer session.
            if(callId == R1VideoCallManager.getInstance().getCurrentCallId()){
                LogUtils.d(TAG + "_Video_Call", "OneKeyHomeILVCallListener callId was same ,now clear Onekeyhome state");
                R1VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                R1VideoCallManager.getInstance().endCall();
                oneKeyHomeViewHolder.refreshOneKeyHomeState();
            }else{
                LogUtils.d(TAG + "_Video_Call", "OneKeyHomeILVCallListener callId was different,do nothing");
            }
        }

        @Override
        public void onException(int iExceptionId, int errCode, String errMsg) {

        }
    }

    public class OneKeyHomeFirstFrameListener implements AVVideoView.RecvFirstFrameListener{
        @Override
        public void onFirstFrameRecved(int width, int height, int angle, final String identifier) {
            LogUtils.d(TAG + "_Video_Call","onFirstFrameRecved:"+identifier+",deviceID:"+mDevice.user_id);
            VideoCallUtils.setOnekeyHomeState(VideoCallUtils.OneKeyHomeSate.Connected);
            oneKeyHomeViewHolder.refreshOneKeyHomeState();
            updateUI(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG,"OneKeyHomeFirstFrameListener !");
                    if (identifier != null && identifier.equals(mDevice.user_id)) {
                        VideoCallUtils.setOnekeyHomeState(VideoCallUtils.OneKeyHomeSate.HasVideo);
                        if(!identifier.equals(oneKeyHomeViewHolder.avRootView.getViewByIndex(0).getIdentifier())){
                            int index = oneKeyHomeViewHolder.avRootView.findUserViewIndex(mDevice.user_id,1);
                            oneKeyHomeViewHolder.avRootView.swapVideoView(0, index);
                            LogUtils.d(TAG + "_Video_Call","onFirstFrameRecved:swapVideoView(0,"+ index+")");
                        }else{
                            LogUtils.d(TAG + "_Video_Call","onFirstFrameRecved:mDevice was the rootVideoView");
                        }
                        AVVideoView rootVideoView = oneKeyHomeViewHolder.avRootView.getViewByIndex(0);
                        oneKeyHomeViewHolder.refreshOneKeyHomeState();
                    } else {
                        //停止发送音视频流
                        R1VideoCallManager.getInstance().enableCamera(false);
                        R1VideoCallManager.getInstance().enableMic(false);
                    }
                    oneKeyHomeViewHolder.avRootView.checkUserJoinNow();
                    LogUtils.d(TAG,"test ANR : OneKeyHomeFirstFrameListener finish!");
                }
            });
            LogUtils.d(TAG,"收到了首帧,去掉 "+"ONEKEY_HOME_TIMEOUT"+" 动作");
            mHandler.removeMessages(104);
        }
    }

    /**
     * Drops a request still waiting in the handler. When none is waiting, because it was already
     * sent or never queued, nothing happens.
     */
    public void cancelSendOneKeyhomeIfCan() {
        if(mHandler != null && mHandler.hasMessages(SEND_ONEKEYHOME)){
            mHandler.removeMessages(SEND_ONEKEYHOME);
            LogUtils.d(TAG + "_TcpCancel_", "cancelSendOneKeyhomeIfCan  - removeMessages(SEND_ONEKEYHOME) ");
        }
    }
    public boolean hasSendDelayedHomeTcp(){
        // 存在mHandler没有SEND_ONEKEYHOME消息 - 已经发送
        return !mHandler.hasMessages(SEND_ONEKEYHOME);
    }

    /**
     * Order matters. The flag and the Connecting state are set first, so the final
     * refreshOneKeyHomeState shows the loading look. Targets are recorded and the video view is
     * prepared; then any older queued request is removed before a new one is queued for one second
     * later, so at most one waits at a time. The call and result listeners are set before that
     * request is sent.
     */
    public void connectVideocall() {
        R1VideoCallManager.getInstance().isVideoHomeing = true;
        VideoCallUtils.setOnekeyHomeState(VideoCallUtils.OneKeyHomeSate.Connecting);
        TraceManager.getInstance().sendPing("main", "click", "mainhomestart");
        R1VideoCallManager.getInstance().resetTcpOfflineTimer();
        LogUtils.d(TAG,"test oneKeyHome btn clicked");
        oneKeyHomeViewHolder.tv_tips.setText("视频加载中...");
        List<Long> inviteIds = new ArrayList<>();
        inviteIds.add(Long.valueOf(mDevice.user_id));
        R1VideoCallManager.getInstance().initTargetUserIDs(inviteIds);
        oneKeyHomeViewHolder.initAvRootView();
        oneKeyHomeViewHolder.avRootView.setUserCardEnable(false);
        oneKeyHomeViewHolder.avRootView.checkUserJoin();
        oneKeyHomeViewHolder.avRootView.setDeviceRotation(0);
        oneKeyHomeViewHolder.avRootView.setAutoOrientation(false);
        oneKeyHomeViewHolder.avRootView.setRecvFirstFrameListener(new OneKeyHomeFirstFrameListener());
        LogUtils.d(TAG,"mHandler.sendEmptyMessageDelayed(SEND_ONEKEYHOME,SEND_ONEKEYHOME_DELAY)");
        mHandler.removeMessages(SEND_ONEKEYHOME);
        Message msg = mHandler.obtainMessage();
        msg.what = SEND_ONEKEYHOME;
        Bundle b = new Bundle();
        // The session id is read now and travels to the handler in the message Bundle.
        String sessionId = R1VideoCallManager.getInstance().getSessionId();
        b.putString("sessionId",sessionId);
        msg.setData(b);
        mHandler.sendMessageDelayed(msg,SEND_ONEKEYHOME_DELAY);
        List<Long> to_ids = new ArrayList<>();
        to_ids.add(Long.valueOf(mDevice.user_id));
        R1VideoCallManager.getInstance().setCurrentOneKeyHomeTarget(to_ids);
        R1VideoCallManager.getInstance().setCallListener(new OneKeyHomeILVCallListener());
        R1VideoCallManager.getInstance().setMakeCallBack(new OneKeyHomeMakeCallCallBack());
        oneKeyHomeViewHolder.refreshOneKeyHomeState();
    }

    /**
     * When no last user id is cached for the logged-in user, the current device's user id is
     * saved, so the first device checked becomes the match. The shared try counter goes up on each
     * call for the matching device. Example: with the counter at 0 the try test passes and the
     * counter becomes 1; on the next call 1 < 1 fails.
     */
    public boolean shouldAutoConnect() {
        boolean wifi = NetWorkUtils.getAPNType(mContext) == ConnectivityManager.TYPE_WIFI;
        String currentUserId = CacheVariableUtils.getInstance().getLastOneKeyHomeUserId(""+LoginRepository.getInstance().getUserId());
        if(StringUtils.isBlank(currentUserId)){
            currentUserId = mDevice.user_id;
            CacheVariableUtils.getInstance().setLastOneKeyHomeUserId(""+LoginRepository.getInstance().getUserId(),currentUserId);
        }
        boolean isCurrentDevice = mDevice.user_id.equals(currentUserId);
        boolean shouldInterruptAutoConnect = VideoCallUtils.isInterruptedAutoConnect();
        boolean shouldConnect = VideoCallUtils.autoOneKeyHomeTryTimes < 1 && VideoCallUtils.isEnterBackgroundOverTime() && wifi && isCurrentDevice && !shouldInterruptAutoConnect;
        LogUtils.d(TAG,"test autoconnect - should Connect:"+shouldConnect + ",wifi:"+wifi+",autoConnectTimes:"+VideoCallUtils.autoOneKeyHomeTryTimes+",isEnterBackgroundOverTime:"+VideoCallUtils.isEnterBackgroundOverTime() +",isCurrentDevice:"+isCurrentDevice +",LastConnectUserId:"+currentUserId+",currentDevice:"+mDevice.user_id);
        if(isCurrentDevice){
            VideoCallUtils.autoOneKeyHomeTryTimes++;
            LogUtils.d(TAG,"test autoconnect autoOneKeyHomeTryTimes:"+VideoCallUtils.autoOneKeyHomeTryTimes);
        }
        // 自动连接已关闭：只做判断与计数，始终返回false
        return false;
    }

    /**
     * Callback for the video-call button; the tap is ignored while none is set.
     */
    public static interface videoCallBtnLisenter{
        public void videoCallBtnClicked();
    }
    /**
     * Callbacks for the grid: the check-more link and a tapped video, which may be null for a
     * position past the list end.
     */
    public static interface AutoRecordLisenter{
        public void checkMoreClicked();
        public void videoItemClicked(VideoItem item);
    }

    public  AutoRecordLisenter getAutoRecordListener() {
        return mAutoRecordListener;
    }

    public void setAutoRecordListener( AutoRecordLisenter autoRecordListener) {
        this.mAutoRecordListener = autoRecordListener;
    }
    public void updateRedPoint(){
       // The auto-record grid is the item at position 1.
       notifyItemChanged(1);
    }

    public TakePhoto getMlastFramePic() {
        return mlastFramePic;
    }

    /**
     * Stores the captured frame and redraws the panel so the cover can use it. The top holder must
     * already be bound.
     */
    public void setMlastFramePic(TakePhoto mlastFramePic) {
        this.mlastFramePic = mlastFramePic;
        oneKeyHomeViewHolder.refreshOneKeyHomeState();
    }
    /**
     * Replaces the device and rebinds both items, which runs shouldAutoConnect again and rebuilds
     * the grid adapter.
     */
    public void setDeviceBean(DeviceBean device){
        this.mDevice = device;
        notifyDataSetChanged();
    }
}
