/*
 * Shows a list of chat voice messages passed in the arguments, lets the user play them, and shares
 * them to a WeChat chat, the WeChat timeline or Weibo. A tap on the share button opens a bottom
 * dialog; the chosen option stores Constants.shareType, shows the loading overlay and sends the
 * voices' lengths, senders and URLs to the presenter. The server reply returns through
 * showShareVoiceInfoSuccess, which reads Constants.shareType again to pick the destination.
 * Playback goes through the music service binder the presenter hands over once bound, whose
 * listener redraws rows as playback starts and stops. The presenter is subscribed in onCreate and
 * unsubscribed in onDestroy.
 */
package com.evrovan.teemo.r1.business.chat.sharevoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.sharevoice.ShareVoiceInfo;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.service.SimpleMusicService;
import com.evrovan.teemo.r1.utils.ImageUtil;
import com.evrovan.teemo.r1.utils.ShareUtil;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.wxapi.WeiboShareActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShareVoiceFragment extends BaseFragment implements ShareVoiceContract.View ,View.OnClickListener{

    /**
     * View type for a voice message row; every position before msgData.size() uses it.
     */
    public final static int TYPE_SHARE_VOICE = 0 ;
    /**
     * View type for the single extra row after the last voice message.
     */
    public final static int TYPE_ADD_DEL_BTN = 1 ;
    /**
     * Voice messages being shared, filled from the arguments in initData; the adapter, the
     * playback listener and the share request all read it, and its size is the position of the
     * trailing button row.
     */
    public List<ChatMsgBean> msgData = new ArrayList<>();
    /**
     * Decoded in initData and used both as the WeChat thumbnail and as the image handed to the
     * Weibo share screen.
     */
    public Bitmap bitmap;
    /**
     * Built in the field initializer so it already exists when onCreate calls subscribe.
     */
    private ShareVoicePresenter shareVoicePresenter = new ShareVoicePresenter(this);
    public TextView btnShare;
    public RecyclerView recyclerView;
    public MyAdapter myAdapter;
    // loading
    public ImageView iv_loading ;
    public LinearLayout ll_loading ;

    /**
     * Stays null until the presenter's service connection delivers it; onBindViewHolder checks for
     * null before reading playback state.
     */
    private SimpleMusicService.MusicBinder binder;

    private SimpleMusicService.PlayListener listener = new SimpleMusicService.PlayListener() {
        @Override
        public void start(String url) {
            // Finds the first voice message whose content equals the started URL and refreshes
            // only that row so it switches to the animated icon; a URL matching no voice message
            // refreshes nothing.
            int position = -1;
            for (ChatMsgBean bean : msgData) {
                if (bean.content_type == ChatMsgBean.ContentType.VOICE.getValue() && bean.getContent().equals(url)) {
                    position = msgData.indexOf(bean);
                    break;
                }
            }
            if (position >= 0) {
                myAdapter.notifyItemChanged(position);
            }
        }

        @Override
        public void stop() {
            // Which row was playing is not tracked, so every row is redrawn and each falls back to
            // the static icon.
            myAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The bundle must carry the message list under "shareMsgList", which initData reads during
     * onCreate.
     */
    public static ShareVoiceFragment create(Bundle bundle) {
        ShareVoiceFragment fragment = new ShareVoiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing binds the music service and starts listening for WeChat share success; both
        // go through the host activity, which is attached by the time onCreate runs.
        getPresenter().subscribe();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sharevoice, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().unsubscribe();
        // Releases the WeChat API handle created in initData.
        api.detach();
    }

    public void initData(){
        Bundle mBundle = getArguments();
        // A missing list leaves msgData empty, so the adapter shows only the trailing button row.
        ArrayList<ChatMsgBean> chatMsgBeanList = (ArrayList) mBundle.getSerializable("shareMsgList");

        msgData.clear();
        if(chatMsgBeanList!=null){
            msgData.addAll(chatMsgBeanList);
        }
        // This handle is used later by popShareType to check that WeChat is installed and by
        // sendWebToWX to send the message.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),R.drawable.feedbackteemo);
    }

    public void initView(View view){
        //title bar
        TextView title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        title.setText("预览分享");
        View left_btn = view.findViewById(R.id.activity_base_title_left_iv);
        left_btn.setOnClickListener(this);

        btnShare = (TextView) view.findViewById(R.id.tv_share_btn);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_sharevoice);
        // Vertical, non-reversed list of the messages.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();

        btnShare.setOnClickListener(this);

        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading) ;
        iv_loading = (ImageView)view.findViewById(R.id.sharepopimg);
        // loading end
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after returning from another screen; this is where the overlay is hidden after a
        // Weibo share, since sendWebToWeibo leaves it shown.
        myAdapter.notifyDataSetChanged();
        showLoading(false);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public ShareVoiceContract.Presenter getPresenter() {
        return shareVoicePresenter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_share_btn:
            {
                popShareType();
            }
                break;
            //返回按钮
            case R.id.activity_base_title_left_iv:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void setMusicBinder(SimpleMusicService.MusicBinder binder) {
        // Called by the presenter once the service connects; registering the listener makes
        // playback start and stop redraw the rows.
        this.binder = binder;
        this.binder.setListener(listener);
    }

    @Override
    public void showShareVoiceInfoSuccess(ShareVoiceInfo bean) {
        // Constants.shareType was set by the option tapped in popShareType: 0 sends to a WeChat
        // chat, 2 to the WeChat timeline and 1 opens the Weibo screen; any other value sends
        // nothing and leaves the overlay shown.
        if(Constants.shareType == 0){
            sendWebToWX(bean,0);
        }else if(Constants.shareType == 1){
            sendWebToWeibo(bean);
        }else if(Constants.shareType == 2){
            sendWebToWX(bean,2);
        }
    }

    @Override
    public void showShareVoiceInfoFailed(String error) {
        // The error text is not shown; hiding the overlay lets the user tap share again.
        showLoading(false);
    }

    /**
     * Lists each voice message followed by one button row: with 3 messages getItemCount returns 4
     * and position 3 is the button.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder mHolder = null;
            switch (viewType){
                case TYPE_SHARE_VOICE:
                    mHolder =  new VoiceViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_share_voice,parent,false));
                    break;
                case TYPE_ADD_DEL_BTN:
                    mHolder =  new BtnViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_add_delelte_share_voice,parent,false));
                    break;
            }
            return mHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The button row only shows a toast and finishes the activity, returning to the
            // previous screen.
            if(position == msgData.size()){
                if (holder instanceof  BtnViewHolder) {
                    BtnViewHolder viewHolder = (BtnViewHolder) holder ;
                    viewHolder.tv_add_delete_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewUtils.showToast("添加/删除");
                            getActivity().finish();
                        }
                    });
                }
            }else{
                final ChatMsgBean chatMsgBean = msgData.get(position);
                // The sender's member record supplies the avatar; an unknown sender gets an empty
                // image URI.
                Member member = R1UserManager.getInstance().findMemberById(String.valueOf(chatMsgBean.getFrom_user_id()));
                if(holder instanceof VoiceViewHolder){
                    VoiceViewHolder viewHolder = (VoiceViewHolder) holder;
                    // Voice length followed by a seconds mark, e.g. 5 becomes 5″.
                    viewHolder.tv_voice.setText(chatMsgBean.getVoice_length()+"″");
                    viewHolder.headpic.setImageURI(member == null ? "" : member.photo_200);
                    // The length label doubles as the play button; the presenter decides whether
                    // the tap stops or starts playback.
                    viewHolder.tv_voice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().playBtnClicked(chatMsgBean);
                        }
                    });
                    // The animated icon shows when the bound service's URL matches this message
                    // ignoring case and it is playing or paused; otherwise the static icon shows.
                    // Bounds are set on both drawables because setCompoundDrawables draws them at
                    // their own bounds.
                    if (binder != null && binder.getUrl().equalsIgnoreCase(chatMsgBean.getContent()) && (binder.isPlaying() || binder.isPaused())) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.anim_voice_play);
                        animationDrawable.setBounds(0, 0, animationDrawable.getMinimumWidth(), animationDrawable.getMinimumHeight());
                        viewHolder.tv_voice.setCompoundDrawables(animationDrawable, null, null, null);
                        animationDrawable.start();
                    } else {
                        Drawable left = getActivity().getResources().getDrawable(R.drawable.voiceplay3);
                        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                        viewHolder.tv_voice.setCompoundDrawables(left, null, null, null);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One more than the message count, for the trailing button row.
            return msgData.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == msgData.size() ? TYPE_ADD_DEL_BTN : TYPE_SHARE_VOICE;
        }
    }


    /**
     * Holds the sender avatar and the voice length label of a message row.
     */
    public class VoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_voice;
        public SimpleDraweeView headpic;
        public VoiceViewHolder(View itemView) {
            super(itemView);
            headpic = (SimpleDraweeView) itemView.findViewById(R.id.icon_share_voice);
            tv_voice = (TextView) itemView.findViewById(R.id.tv_share_voice);
        }
    }

    /**
     * Holds the label of the trailing add/delete row.
     */
    public class BtnViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_add_delete_btn;
        public BtnViewHolder(View itemView) {
            super(itemView);
            tv_add_delete_btn = (TextView) itemView.findViewById(R.id.tv_add_delete);
        }
    }

    /**
     * loading 效果
     * @param show
     */

    public void  showLoading(boolean show)  {
        // The loading image's drawable must be an AnimationDrawable or the casts throw; showing
        // starts its frames and hiding stops them.
        if(show) {
            ll_loading.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable)iv_loading.getDrawable();
            animationDrawable.start();
        }else {
            ll_loading.setVisibility(View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable)iv_loading.getDrawable();
            animationDrawable.stop();
        }
    }

//  ------------------------- 分享目的地选择支持微信好友，微信群，新浪微博
    // use for share
    private IWXAPI api;
    /**
     * Shows a full-width dialog anchored to the bottom of the screen with four choices; each
     * choice closes it.
     */
    private void popShareType(){
        final AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style.BottomDialog).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.sharechoicepopup);
        window.setGravity(Gravity.BOTTOM);
        RelativeLayout wxpengyouquan =(RelativeLayout)window.findViewById(R.id.wxpyqlayout);
        wxpengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat choices first check that WeChat is installed; if not, a toast is
                // shown and no request is sent.
                if(api.isWXAppInstalled()){
                    // Timeline share: records 2 for showShareVoiceInfoSuccess and requests share
                    // info with type 2.
                    Constants.shareType = 2;
                    getShareVoiceInfo(2);
                    showLoading(true);
                }else{
                    Toast.makeText(getActivity(),R.string.noinstalledweixin,Toast.LENGTH_SHORT).show();
                }
                dlg.cancel();
            }
        });

        RelativeLayout wxhaoyou =(RelativeLayout)window.findViewById(R.id.wxhylayout);
        wxhaoyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(api.isWXAppInstalled()){
                    // Chat share: records 0 for showShareVoiceInfoSuccess while also requesting
                    // share info with type 2.
                    Constants.shareType = 0;
                    getShareVoiceInfo(2);
                    showLoading(true);
                }else{
                    Toast.makeText(getActivity(),R.string.noinstalledweixin,Toast.LENGTH_SHORT).show();
                }
                dlg.cancel();
            }
        });

        RelativeLayout sinablog =(RelativeLayout)window.findViewById(R.id.sinabloglayout);
        //weibo
        sinablog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo needs no install check; it records 1 and requests share info with type 1.
                Constants.shareType = 1;
                getShareVoiceInfo(1);
                showLoading(true);
                dlg.cancel();
            }
        });

        RelativeLayout cancel =(RelativeLayout)window.findViewById(R.id.cancellayout);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Builds the request parameters from every message in msgData plus the login token and hands
     * them to the presenter.
     */
    public void getShareVoiceInfo(int type){
        Map<String,String> map = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        try {
            // Each message becomes one object at the same index, e.g. a 5-second voice gives
            // {"time":"5","uid":…,"url":…}, with the length stored as text.
            for (int i=0; i< msgData.size();i++){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("time", ""+msgData.get(i).getVoice_length());
                jsonObject.put("uid", msgData.get(i).getFrom_user_id());
                jsonObject.put("url", msgData.get(i).getUrl());
                jsonArray.put(i,jsonObject);
            }
        } catch (JSONException e) {
            // A JSON error surfaces as an unchecked exception, so no request is sent.
            throw  new RuntimeException(e);
        }
        map.put("token", LoginRepository.getInstance().getToken());
        map.put("type", ""+type);
        // "urls" carries the whole array as JSON text.
        map.put("urls", !(jsonArray instanceof JSONArray) ? jsonArray.toString():NBSJSONArrayInstrumentation.toString((JSONArray)jsonArray));
        getPresenter().getShareVoidInfo(map);
    }

    /**
     * 分享到微信好友/微信群
     */
    private void sendWebToWX(ShareVoiceInfo bean,int typeNum){
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = bean.url;
        // 用webpage最为媒体数据构造WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // A blank title or description is replaced by a single space before being put on the
        // message.
        if(Utils.isEmpty(bean.title)) bean.title = " ";
        if(Utils.isEmpty(bean.desc)) bean.desc = " ";

        //标题
        msg.title = bean.title;
        //描述
        msg.description = bean.desc;
        // The thumbnail is the bitmap decoded in initData.
        msg.thumbData = ImageUtil.bmpToByteArray(bitmap,false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each request gets a transaction id of "webpage" followed by the current millisecond
        // clock.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // 0 targets a chat and 2 the timeline; any other value leaves the request's default scene.
        if(typeNum == 0){
            //分享给好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else if(typeNum == 2){
            //分享到朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
        // The overlay is hidden as soon as the request is handed to WeChat.
        showLoading(false);
    }

    /**
     * 发送网页到微博
     */
    private void sendWebToWeibo(ShareVoiceInfo bean){
        // The bitmap is passed through the ShareUtil singleton rather than as an intent extra;
        // only the content text and type 1 go in the intent.
        ShareUtil.getInstance().setBitmap(bitmap);
        Intent intent = new Intent();
        intent.setClass(getActivity(),WeiboShareActivity.class);
        intent.putExtra("content",bean.content);
        intent.putExtra("type",1);
        startActivity(intent);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond clock as text; otherwise the clock is appended
        // to the type.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
