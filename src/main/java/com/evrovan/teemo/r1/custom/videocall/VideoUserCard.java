/*
 * Shows one video-call participant as a card: the avatar and name while the camera is off, a
 * loading layout while waiting for video data, and the mic/camera state. That state appears as a
 * text posted on the RxBus for the index-0 card and as small icons for the others. setIndex must
 * run first, because it inflates the layout and looks up the child views every other method uses.
 * updateValue and cameraDataRecved only set flags, then call refreshView, which derives all
 * visibility from them; a delayed handler message hides the loading layout after 4 s if no data
 * arrives. switchUserCardView swaps all state between two cards, and clicks pass through an
 * internal router that forwards them or cancels a pending invite.
 */
package com.evrovan.teemo.r1.custom.videocall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.videocall.RootCameraMicState;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.ImageUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

/**
 * Video user card to show rtc data
 */
public class VideoUserCard extends LinearLayout {
    private static final String TAG = VideoUserCard.class.getSimpleName();
    private SimpleDraweeView mHeaderCircleView;
    private View mLayoutHeader;
    private ImageView iv_inviting_gif;
    private LinearLayout layout_loading;
    private TextView mTxtName;
    private View mCloseView;
    private TextView mTxtMsg;//底部通话中提示信息
    private View.OnClickListener mSetOnclickListener;//外部监听事件
    private ImageView iv_mic_state;
    private ImageView iv_camera_state;
    private boolean hasOpenCamera;
    private boolean hasOpenMic;
    /**
     * When true on a non-zero card, the card shows the pending-invite state: close button visible
     * and the animated dots running.
     */
    private boolean hasClose;
    /**
     * Cleared by updateValue whenever the camera is reported off, so the loading layout shows
     * again the next time the camera opens.
     */
    private boolean hasVideoDataRecved;//是否接受到rtc的视频数据

    /**
     * Index 0 selects the home layout, text prompts sent on the RxBus and a 50 dp avatar radius.
     * Any other index selects the small layout, icon prompts and a 25 dp radius.
     */
    private int mIndex = 0;//current view index
    private String mId = null;//user id
    private String mPhoto;//user avata image
    private String mName;//user name
    private int mImageRadus = 10;
    /**
     * Milliseconds, passed to sendEmptyMessageDelayed in refreshView.
     */
    private final static int CHECK_HIDE_LOADING_DELAY = 4000; // 4s

    private static final int CHECK_HIDE_LOADING = 101;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * view.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_HIDE_LOADING:
                    LogUtils.d(TAG, "loading time out to hide");
                    // Treats the timeout as if video had arrived: the loading layout is hidden and
                    // any other pending timeout messages are removed.
                    cameraDataRecved(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //底部消息
    private String mMessage = "";

    public VideoUserCard(Context context) {
        super(context);
        init();
    }

    public VideoUserCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoUserCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置索引
     *
     * @param index
     */
    public void setIndex(int index) {
        this.mIndex = index;
        // The chosen layout is inflated straight into this card, and initView then resolves its
        // children. Until this runs, those view fields are null.
        if (index == 0){
            LayoutInflater.from(getContext()).inflate(R.layout.include_videocall_video_card_home, this);
        }else {
            LayoutInflater.from(getContext()).inflate(R.layout.include_videocall_video_card, this);
        }
        initView();
    }

    public void init(){

    }

    public void updateVideoChatTime(String chatTimes){
        // Only the home card shows the call time. Before setIndex, mTxtMsg is null and the call
        // does nothing.
        if (chatTimes != null && mTxtMsg != null && mIndex == 0){
            mTxtMsg.setText(chatTimes);
            mTxtMsg.setVisibility(VISIBLE);
        }
    }


    /**
     * 初始化界面
     */
    private void initView(){
        mLayoutHeader = findViewById(R.id.layout_avatar);
        layout_loading = findViewById(R.id.layout_loading);
        mHeaderCircleView = findViewById(R.id.iv_avatar_circle);
        mTxtName = findViewById(R.id.tv_name);
        mCloseView = findViewById(R.id.iv_close);

        // Close clicks go through mOnClickListener, the same router installed by
        // setOnClickListener. While the close view is visible they reach the cancel-invite branch.
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                mOnClickListener.onClick(view);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        iv_inviting_gif = findViewById(R.id.iv_inviting_gif);
        mTxtMsg = findViewById(R.id.tv_msg_content);
        iv_mic_state = findViewById(R.id.iv_mic_state);
        iv_camera_state = findViewById(R.id.iv_camera_state);

        mImageRadus = 25;
    }

    /**
     * 设置layout
     *
     * @param width
     * @param height
     * @param left
     * @param top
     * @param index
     */
    public void setViewLayout(int width,int height,int left,int top, int index){
        // The card is placed by margins inside a FrameLayout parent; existing params of another
        // type make this cast throw ClassCastException. Example: (300, 400, 20, 40) gives a
        // 300x400 px card whose top-left corner sits 20 px right and 40 px down.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params == null){
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        params.height = height;
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
    }

    /**
     * 设置参数信息
     *
     * @param id
     * @param photo
     * @param name
     */
    public void setParams(String id,String photo,String name){
        LogUtils.i(TAG,"id:" + id + ",photo:" + photo + ",name:" + name + "," + mIndex);
        this.mId = id;
        this.mPhoto = photo;
        this.mName = name;
        // The radius is in dp and converted to px: 50 dp for the home card, 25 dp for the others.
        ImageUtils.setHeaderImage(mHeaderCircleView,photo,name,DensityUtils.dip2px((float)getmImageRadus()));
        mTxtName.setText(name);
        // Raises the card above its siblings, so a refreshed card is drawn on top.
        bringToFront();
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * 交换视图信息
     * @param userCardView
     */
    public void switchUserCardView(VideoUserCard userCardView){
        // Own state is copied into locals first, because the calls below overwrite these fields
        // with the other card's values.
        String id = mId;
        String photo = mPhoto;
        String name = mName;
        String msg = mMessage;
        boolean opencame = hasOpenCamera;
        boolean openmic = hasOpenMic;
        boolean close = hasClose;
        boolean hasdata = hasVideoDataRecved;
        int visibility = getVisibility();

        //翻转数据
        setUserId(userCardView.mId);
        setParams(userCardView.mId, userCardView.mPhoto, userCardView.mName);
        // updateValue runs refreshView, which may clear the data flag or schedule a loading
        // timeout. The swapped data flag is therefore written afterwards, directly and without
        // another refresh.
        updateValue(userCardView.hasOpenCamera, userCardView.hasOpenMic, userCardView.hasClose);
        setMsg(userCardView.mMessage);
        hasVideoDataRecved = userCardView.hasVideoDataRecved;//翻转数据接受状态
        // Visibility is swapped as well; the overridden setVisibility clears any view animation
        // first.
        setVisibility(userCardView.getVisibility());//翻转可见性

        //翻转数据
        userCardView.setUserId(id);
        userCardView.setParams(id,photo,name);
        userCardView.updateValue(opencame, openmic, close);
        userCardView.setMsg(msg);
        userCardView.hasVideoDataRecved = hasdata;//翻转数据接受状态
        userCardView.setVisibility(visibility);//翻转可见性
    }

    public String getUserId() {
        return mId;
    }

    public void setUserId(String id) {
        this.mId = id;
    }

    /**
     * 更新布尔值信息
     * @param isvideo
     * @param isaudio
     * @param hasclose
     */
    public void updateValue(boolean isvideo,boolean isaudio,boolean hasclose){
        hasOpenCamera = isvideo;
        hasOpenMic = isaudio;
        hasClose = hasclose;
        // Example: updateValue(false, true, false) clears the data flag. The refresh then shows
        // the avatar, hides the loading layout, sets the dark background, and on index 0 posts
        // txt_novideo.
        if (!hasOpenCamera) {
            hasVideoDataRecved = false;
        }

        refreshView();
    }

    /**
     * 是否接受到视频数据
     * @param recved
     */
    public void cameraDataRecved(boolean recved) {
        this.hasVideoDataRecved = recved;
        // Removes every queued timeout, so a timer from an earlier wait can't fire later. If
        // recved is false and the camera is open, refreshView queues a fresh one.
        mHandler.removeMessages(CHECK_HIDE_LOADING);
        refreshView();
    }

    /**
     * 刷新界面数据
     */
    private void refreshView(){
        // With the camera open, the avatar is hidden and the background made transparent, so
        // whatever is drawn beneath the card shows through.
        if (hasOpenCamera) {
            mLayoutHeader.setVisibility(GONE);
            setBackgroundColor(Color.TRANSPARENT);
            //如果接受到了数据，才不显示进度
            if (hasVideoDataRecved) {
                layout_loading.setVisibility(GONE);
            } else {
                layout_loading.setVisibility(VISIBLE);
                // Each refresh during a wait queues another delayed message. One cameraDataRecved
                // call removes them all.
                mHandler.sendEmptyMessageDelayed(CHECK_HIDE_LOADING, CHECK_HIDE_LOADING_DELAY);
            }
        } else {
            mLayoutHeader.setVisibility(VISIBLE);
            layout_loading.setVisibility(GONE);
            // Black at alpha 0x66, about 40% opacity, drawn behind the avatar.
            setBackgroundColor(Color.parseColor("#66000000"));
        }

        //prompt
        if (mIndex == 0) {
            if(!hasOpenMic && !hasOpenCamera){
                updateRootCamera_Mic_state(getResources().getString(R.string.txt_novideo_and_noaudio));
            }else if (!hasOpenCamera) {
                updateRootCamera_Mic_state(getResources().getString(R.string.txt_novideo));
            } else {
                if (!hasOpenMic) {
                    updateRootCamera_Mic_state(getResources().getString(R.string.txt_voice_off));
                } else {
                    updateRootCamera_Mic_state("");
                }
            }
        } else {
            //底部没有消息
            setMsg("");

            //顶部左右两个消息
            if(!hasOpenMic && !hasOpenCamera){
                setStateImage(3);
            }else if (!hasOpenCamera) {
                setStateImage(1);
            } else {
                if (!hasOpenMic) {
                    setStateImage(2);
                } else {
                    setStateImage(0);
                }
            }
        }

        if (mIndex != 0){
            // Invite pending: the close view and the dots animation are shown, and
            // setStateImage(0) hides the icons just set. The cast needs loading_dot to be an
            // AnimationDrawable.
            if (hasClose){
                mCloseView.setVisibility(VISIBLE);
                iv_inviting_gif.setVisibility(VISIBLE);
                iv_inviting_gif.setImageResource(R.drawable.loading_dot);
                AnimationDrawable drawable = (AnimationDrawable) iv_inviting_gif.getDrawable();
                drawable.start();
                setStateImage(0);
            }else {
                // No invite pending: the dots are stopped and hidden, and the close view is gone,
                // so clicks go to the caller's listener.
                mCloseView.setVisibility(GONE);
                iv_inviting_gif.setImageResource(R.drawable.loading_dot);
                final AnimationDrawable drawable = (AnimationDrawable) iv_inviting_gif.getDrawable();
                drawable.stop();
                iv_inviting_gif.clearAnimation();
                iv_inviting_gif.setVisibility(GONE);
            }
        }
    }

    /**
     * 更新rootcamera状态信息
     * @param state
     */
    public void updateRootCamera_Mic_state(String state){
        // Each call posts a new RootCameraMicState object carrying the text.
        RootCameraMicState stateobj = new RootCameraMicState();
        stateobj.cameraMicState = state;
        RxBus.getDefault().post(stateobj);
    }



    public boolean isHasOpenCamera(){
        return hasOpenCamera;
    }

    private void setMsg(String txt){
        LogUtils.d(TAG,"" + txt);
        mMessage = txt;
        // The runnable reads mMessage when it runs, not when it is posted, so rapid calls display
        // the last text stored. An empty or null text hides the view.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mMessage)){
                    mTxtMsg.setVisibility(View.GONE);
                }else {
                    mTxtMsg.setVisibility(View.VISIBLE);
                }
                mTxtMsg.setText(mMessage);
            }
        });
    }

    /**
     *麦克风/摄像头状态 0，代表两者都开启
     *      1，代表摄像头关闭
     *      2，代表麦克风关闭
     *      3，代表两者都关闭
     * @param state
     */
    private void setStateImage(int state){
        // Returns early before setIndex, while the views are null. Codes other than 0 to 3 leave
        // the icons unchanged.
        if (iv_mic_state == null || iv_camera_state == null){
            return;
        }

        if (state == 0){//mic,camera
            iv_mic_state.setVisibility(GONE);
            iv_camera_state.setVisibility(GONE);
        }else if (state == 1){
            iv_camera_state.setImageResource(R.drawable.ic_camera_close_small);
            iv_camera_state.setVisibility(VISIBLE);
            iv_mic_state.setVisibility(GONE);
        }else if (state == 2){
            iv_mic_state.setImageResource(R.drawable.ic_mic_close_small);
            iv_mic_state.setVisibility(VISIBLE);
            iv_camera_state.setVisibility(GONE);
        }else if (state == 3){
            iv_mic_state.setImageResource(R.drawable.ic_mic_close_small);
            iv_camera_state.setImageResource(R.drawable.ic_camera_close_small);
            iv_mic_state.setVisibility(VISIBLE);
            iv_camera_state.setVisibility(VISIBLE);
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            LogUtils.d(TAG,"" + v);

            // When the close view is hidden, every click goes to the caller's listener. When it is
            // visible, only iv_close clicks act: they cancel the invite for mId and remove this
            // user's view through the manager. Other clicks are dropped.
            if (mCloseView.getVisibility() != VISIBLE){
                mSetOnclickListener.onClick(v);

                LogUtils.d(TAG + "_Video_Call","mSetOnclickListener.onClick(v)");
            }else {
                if(v.getId() == R.id.iv_close){
                    R1VideoCallManager.getInstance().inviteCancelVideoCallWithUserIds(mId);
                    R1VideoCallManager.getInstance().getAvRootView().superClearUserView(mId);
                    LogUtils.d(TAG + "_Video_Call","inviteCancelVideoCallWithUserIds");
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The caller's listener is stored, and the router is registered in its place, so all card
        // clicks pass through mOnClickListener first.
        mSetOnclickListener = l;
        super.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring is left to LinearLayout; the modes and sizes are only logged afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        LogUtils.d(TAG,"widthMode:" + widthMode + ",heightMode:" + heightMode + ",widthSize:" + widthSize + ",heightSize:" + heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is left to LinearLayout; the bounds are only logged.
        super.onLayout(changed, l, t, r, b);
        LogUtils.d(TAG,"changed:" + changed + "l:" + l + ",t:" + t + ",r:" + r + ",b:" + b);
    }

    public int getmImageRadus() {
        // Chosen by index alone, in dp: 50 for the home card and 25 otherwise. setParams converts
        // it to px.
        return mIndex == 0 ? 50 : 25;
    }

    @Override
    public void setVisibility(int visibility) {
        // Drops any running view animation on the card before its visibility changes.
        clearAnimation();
        super.setVisibility(visibility);
        if (getParent() == null){
        }
    }
}
