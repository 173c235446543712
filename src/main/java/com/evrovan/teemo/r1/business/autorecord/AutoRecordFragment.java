/*
 * Shows a device's auto-recorded videos as a day-grouped list under an embedded player, and lets
 * the user play, save, share or delete them. On each resume the presenter loads the list and the
 * device config, then reports back through showVideoList, showDeviceConfig and the delete and save
 * result methods. The static currentVideItem is the shared selection: list taps, the end of
 * playback and deleting the playing item all go through change2VideoItem or playNext, which also
 * keep the adapter's highlighted item in step. When system auto-rotate is on, an orientation
 * listener toggles full screen, but not while the bottom action dialog is open. A home-key watcher
 * decides in onStop whether the player is suspended or released.
 */
package com.evrovan.teemo.r1.business.autorecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.business.devmanager.settings.SettingsActivity;
import com.evrovan.teemo.r1.business.webview.WebviewActivity;
import com.evrovan.teemo.r1.custom.autorecord.MyCustomVideoGroup;
import com.evrovan.teemo.r1.custom.autorecord.MyVideoPlayerController;
import com.evrovan.teemo.r1.datasource.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class AutoRecordFragment extends BaseFragment implements AutoRecordContact.View, View.OnClickListener ,MyVideoPlayerController.VideoPlayerControllerListener, MyCustomVideoGroup.CustomVideoGroupLisetner {

    private static final String TAG = AutoRecordFragment.class.getSimpleName();

    public  View view;

    public ImageView btnLeft;
    public ImageView btnRight;
    public TextView tv_title;
    public RecyclerView rc_videolist;
    public RelativeLayout rl_autorecor_closed_tips;
    public AutoRecordAdapter mAdapter;
    public List<DayVideo> mDayVideos = new ArrayList<>();
    /**
     * Auto-record switch from the device config: 1 hides the "recording is off" tip; any other
     * value, including the default 0, shows it.
     */
    private int mAuto_record = 0;
    public NiceVideoPlayer nice_video_player;
    /**
     * Last angle bucket passed to handleOrientation (0, 90, 180 or 270). It starts at 0, so
     * portrait is assumed until the sensor reports another bucket.
     */
    private int mCurrentOrientation;
    private OrientationDetector myOrientationDetector;
    /**
     * Set to false while the more-functions dialog is open so that turning the phone does not
     * toggle full screen behind it.
     */
    private boolean mShouldActOrientation = true;
    public AutoRecordPresenter mPresenter;
    public MyVideoPlayerController mVideocontroller;
    public DeviceBean mDevice;
    /**
     * Static, so the selected item is shared by every instance of this fragment and outlives any
     * one of them.
     */
    public static VideoItem currentVideItem;
    private HomeKeyWatcher mHomeKeyWatcher;
    /**
     * True only when the home key was pressed since the last onStart or onViewCreated. onStop
     * reads it to decide between suspending and releasing the player.
     */
    private boolean pressedHome;
    private ProgressDialog progressDialog;

    /**
     * The bundle must carry a DeviceBean under "device" and may carry a VideoItem under
     * "videoItem". Both are read back in initData during onCreate.
     */
    public static AutoRecordFragment newInstance(Bundle bundle) {
        AutoRecordFragment autoRecordFragment = new AutoRecordFragment();
        Bundle bundle1 = bundle;
        autoRecordFragment.setArguments(bundle1);
        return autoRecordFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before the view exists because initView attaches the adapter that initData
        // builds. The presenter is created here so that it exists before onResume calls it.
        initData();
        mPresenter = new AutoRecordPresenter(this);
        mPresenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so when the fragment's view is rebuilt the same
        // hierarchy is returned and initView runs only once. setupView reapplies listeners, the
        // title and the tips every time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_autorecord, container, false);
            initView(view);
        }

        setupView();
        return view;
    }

    public void initData() {
        mAdapter = new AutoRecordAdapter(getActivity(),mDayVideos,this);

        // A missing "device" argument leaves mDevice null, and the config lookup below, onResume
        // and every presenter call then dereference it.
        mDevice = (DeviceBean) getArguments().getSerializable("device");
        VideoItem defaultVideoItem = (VideoItem) getArguments().getSerializable("videoItem");

        // Sets the preselected item, if any, as current before the player is built. A null
        // argument keeps whatever the static field held before being cleared to null here.
        setCurrentVideItem(defaultVideoItem);

        DeviceConfig mDeviceoConfig = DeviceConfigRepository.getInstance().getLocalDeviceConfig(mDevice.user_id);
        // With no locally cached config, mAuto_record stays 0 and the tip shows until
        // showDeviceConfig delivers the server value.
        if (mDeviceoConfig!=null){
            mAuto_record = mDeviceoConfig.auto_record;
        }
    }


    public void initView(View view) {
        //title_bar
        btnLeft = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        // Widens the left padding of the back icon to 19dp and the right padding of the help icon
        // to 17dp, keeping the other sides as inflated.
        btnLeft.setPadding(DensityUtils.dip2px(19),btnLeft.getPaddingTop(),btnLeft.getPaddingRight(),btnLeft.getPaddingBottom());
        btnRight = (ImageView) view.findViewById(R.id.activity_base_title_right_iv);
        btnRight.setPadding(btnRight.getPaddingLeft(),btnLeft.getPaddingTop(),DensityUtils.dip2px(17),btnLeft.getPaddingBottom());
        tv_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        // A value of 0 removes the inherited centring rule. The title is then laid out
        // left-aligned, just right of the back button container (its image and 返回).
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.activity_base_title_left);
        layoutParams.setMargins(DensityUtils.dip2px(8),layoutParams.topMargin,layoutParams.rightMargin,layoutParams.bottomMargin);

        //声明
        rl_autorecor_closed_tips = (RelativeLayout) view.findViewById(R.id.rl_autorecor_closed);

        //播放器
        nice_video_player =(NiceVideoPlayer) view.findViewById(R.id.nice_video_player);

        //列表
        rc_videolist = (RecyclerView) view.findViewById(R.id.rc_videolist);
        rc_videolist.setLayoutManager(new LinearLayoutManager(getActivity()));
        rc_videolist.setAdapter(mAdapter);

        // A single progress dialog is created per view. The save action shows it, and
        // showSaveSuccess or showSaveFailed hides it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在下载...");

        initNiceVideo();
    }
    public void initNiceVideo(){
        // Fixed fallback address, used only when no item is selected yet.
        String videoUrl="http://203.0.113.10/17/z/z/y/u/zzyuasjwufnqerzvyxgkuigrkcatxr/hc.yinyuetai.com%20/D046015255134077DDB3ACA0D7E68D45.flv";
        if (currentVideItem!=null){
            videoUrl = currentVideItem.video_url;
        }
        nice_video_player.setPlayerType(222);
        nice_video_player.setUp(videoUrl, null);

        ViewGroup.LayoutParams params=  nice_video_player.getLayoutParams();
        params.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        // Keeps a 16:9 box at full screen width. For example, a width of 1080 px gives 1080*9/16F
        // = 607.5, truncated to 607 px.
        params.height = (int) (params.width*9/16F);
        nice_video_player.setLayoutParams(params);

        mVideocontroller = new MyVideoPlayerController(getActivity());
        mVideocontroller.setVideoPlayerControllerListener(this);
        mVideocontroller.setTitle("");

        nice_video_player.setController(mVideocontroller);
        // With a preselected item and an idle player, the item is set up again and playback starts
        // at once, without waiting for the list to load.
        if (currentVideItem!=null&&nice_video_player.isIdle()){
            nice_video_player.setUp(currentVideItem.video_url, null);
            nice_video_player.start();
        }
    }

    public void setupView() {
        btnLeft.setOnClickListener(this);
        tv_title.setText(R.string.tv_autorecord_title);
        btnRight.setImageResource(R.drawable.btn_faq_blue);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        updateAutoRecord_tips();

        // getAPNType is read up to three times. For types other than 0 and 1, the mobile-data
        // notice shows only once per process, guarded by the shared manager flag. Type 0 gets the
        // no-network notice on every setupView.
        if (NetWorkUtils.getAPNType(getActivity()) != 0 && NetWorkUtils.getAPNType(getActivity()) != 1  && !NiceVideoPlayerManager.instance().hasShowMobileNetTips ) {
            NiceVideoPlayerManager.instance().hasShowMobileNetTips = true;
            mVideocontroller.showMobleNetTips("当前处于移动网络,播放视频会消耗流量");
        } else if (NetWorkUtils.getAPNType(getActivity()) == 0) {
            mVideocontroller.showMobleNetTips("当前无网络,请检查网络设置");
        }

    }

    public void updateAutoRecord_tips(){
        if (mAuto_record == 1){
            rl_autorecor_closed_tips.setVisibility(View.GONE);
        }else{
            rl_autorecor_closed_tips.setVisibility(View.VISIBLE);
        }
        // The tip is clickable whether or not it is visible. Tapping it opens the device settings
        // through go2Setting.
        rl_autorecor_closed_tips.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHomeKeyWatcher = new HomeKeyWatcher(getActivity());
        // Home presses only set a flag. onStop acts on it later.
        mHomeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                pressedHome = true;
            }

        });
        // The flag is cleared here and in onStart, so only a home press after the fragment became
        // visible counts.
        pressedHome = false;
        mHomeKeyWatcher.startWatch();

    }

    @Override
    public void onStart() {
        mHomeKeyWatcher.startWatch();
        pressedHome = false;
        super.onStart();
        // Undoes a suspend from onStop. After a release there is nothing to resume.
        NiceVideoPlayerManager.instance().resumeNiceVideoPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG,"---- onResume  --- getAutoRecordList() ");
        // Both the list and the config are fetched on every resume, so changes made in
        // SettingsActivity show up on return.
        getPresenter().getAutoRecordList(mDevice.user_id);
        getPresenter().getConfig(mDevice.user_id);
        // The orientation detector runs only when the system auto-rotate setting is on. It is
        // disabled again in onPause.
        if (openAccelerometerRotation()){
            enableOrientationDetector();
        }

    }

    public boolean openAccelerometerRotation(){
        boolean op = false;
        // Any failure reading the setting, including a missing setting, is swallowed and treated
        // as auto-rotate off.
        try {
            if (android.provider.Settings.System.getInt(getHostActivity().getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION)==1){
                op = true;
            }
        }catch (Exception e){

        }
        return op;
    }

    @Override
    public void onPause() {
        super.onPause();
        disableOrientationDetector();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter subscribe and unsubscribe match onCreate and onDestroy, not the view
        // lifecycle.
        getPresenter().unsubscribe();
    }

    @Override
    public void onStop() {
        // After a home press the player is only suspended, so onStart can resume it. Any other
        // stop, such as leaving the screen, releases it.
        if(pressedHome){
            NiceVideoPlayerManager.instance().suspendNiceVideoPlayer();
        }else
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        super.onStop();
        mHomeKeyWatcher.stopWatch();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public AutoRecordContact.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The back icon, the help icon and the auto-record tip share this one handler, told apart
        // by view id. Other ids fall through with no effect.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.rl_autorecor_closed:
                go2Setting();
                break;
            case R.id.activity_base_title_right_iv:
                faq();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void back() {
        getActivity().onBackPressed();
    }

    public void faq(){ //常见问题
        // Sends a tracking ping first, then opens the help page in the app's web view, titled with
        // this screen's title.
        TraceManager.getInstance().sendPing("autorecord", "click", "faq");
        Intent intent2 = new Intent(getActivity(), WebviewActivity.class);
        intent2.putExtra("title",getString(R.string.tv_autorecord_title));
        intent2.putExtra("url","http://help.example/web/faqnew/r1/r1_autorecord.html ");
        startActivity(intent2);
    }

    public void go2Setting(){
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        // Passes the same DeviceBean this screen received, so the settings screen edits the same
        // device.
        intent.putExtra("device",mDevice);
        startActivity(intent);
    }

    @Override
    public void showVideoList(List<DayVideo> mVideos) {
        // A null list is ignored and the old list stays. An empty list clears the adapter and
        // leaves the player alone.
        if (mVideos!=null){
            mDayVideos.clear();
            mDayVideos.addAll(mVideos);
            mAdapter.setData(mDayVideos,currentVideItem);
            if (mDayVideos!=null&&mDayVideos.size()>0){
                // With nothing selected, the first item of the first day is chosen and played,
                // which expects that day's list to be non-empty.
                if (currentVideItem==null){
                    setCurrentVideItem(mDayVideos.get(0).list.get(0));
                    mAdapter.setPlayingItem(getCurrentVideoItem());
                    change2VideoItem(getCurrentVideoItem());

                }else{
                    // With a selection already set, only the highlight is restored. Playback is
                    // not restarted, so a reload does not interrupt the video.
                    mAdapter.setPlayingItem(currentVideItem);
                }
            }

        }
    }

    @Override
    public void showDeleteFailed(int code, String msg) {
        ViewUtils.showToast("删除失败");
    }

    @Override
    public void showDeleteSuccess(VideoItem videoItem) {
        // When the deleted item is the one playing, playback moves on before the list is reloaded.
        // mDayVideos still holds the deleted item at that point, so findNextVideoItem can find
        // where it was.
        if (currentVideItem.id ==videoItem.id){
            playNext();
        }
        getPresenter().getAutoRecordList(mDevice.user_id);
        ViewUtils.showToast("删除成功");
    }

    @Override
    public void showSaveSuccess(String path) {
        Files.synchronizeMediaLib(path);
        // The progress dialog is dismissed here and in showSaveFailed.
        progressDialog.dismiss();
        LogUtils.d(TAG,"showSaveSuccess:"+path);
        ViewUtils.showToast("视频已保存");
    }

    @Override
    public void showSaveFailed(int code, String msg) {
        progressDialog.dismiss();
        ViewUtils.showToast("保存失败");
    }

    @Override
    public void showDeviceConfig(DeviceConfig deviceConfig) {
        if (deviceConfig!=null){
            // A null config keeps the previous value but still refreshes the tip.
            mAuto_record = deviceConfig.auto_record;
        }
        updateAutoRecord_tips();
    }

    /**
     * Updates the static selection and the cache mark before touching the player, and uses the
     * item's snapshot as the controller's backdrop.
     */
    public void change2VideoItem(VideoItem item){
        setCurrentVideItem(item);
        mVideocontroller.setBackImageView(currentVideItem.snapshot);
        // An idle player can be set up directly. Otherwise the current playback is released first,
        // so the new URL starts from a fresh state.
        if (nice_video_player.isIdle()){
            nice_video_player.setUp(currentVideItem.video_url, null);
            nice_video_player.start();
        }else{
            nice_video_player.releasePlayer();
            nice_video_player.setUp(item.video_url, null);
            nice_video_player.start();
        }
        LogUtils.d(TAG,"currentVideItem.video_url:"+currentVideItem.video_url);

    }
    public void showMoreFunctionDialog() {
        //设置背景
        final AlertDialog dlg = new AlertDialog.Builder(getActivity(),R.style.BottomDialog).create();
        // Marks the dialog open by setting mShouldActOrientation to false at the end. The dismiss
        // listener sets it back, and it also fires after cancel.
        if (dlg != null) {
            dlg.show();
            Window window = dlg.getWindow();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_day_six, null);
            window.setContentView(view);
            ViewGroup.LayoutParams layoutParams=   view.getLayoutParams();
            // The dialog's root view is stretched to the full display width. It is placed at the
            // bottom with the given enter and exit animation.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            view.setLayoutParams(layoutParams);
            dlg.getWindow().setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
            dlg.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);  //添加动画

//            设置相应的点击事件,跳转其它页面的点击事件不要销毁当前界面
            window.findViewById(R.id.to_family).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    TraceManager.getInstance().sendPing("autorecord", "click", "send2social");
                    getPresenter().sendVideoToFamily(currentVideItem);
                    dlg.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            window.findViewById(R.id.save_to_local).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    TraceManager.getInstance().sendPing("autorecord", "click", "save2album");
                    // Saving starts only when getSDAvailableSize reports more than 0. The progress
                    // dialog then stays up until the presenter calls showSaveSuccess or
                    // showSaveFailed.
                    if(Utils.getSDAvailableSize()>0){
                        progressDialog.show();
                        mPresenter.saveVideoToLocal(currentVideItem.video_url.toString());
                    }else{
                        Toast.makeText(getActivity(), "未找到存储卡或存储空间不足，无法录制视频！", Toast.LENGTH_SHORT).show();
                    }
                    dlg.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            window.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The result comes back through showDeleteSuccess or showDeleteFailed. The
                    // list is reloaded only on success.
                    getPresenter().deleteVideo(currentVideItem,mDevice.user_id);
                    dlg.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dlg.cancel();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShouldActOrientation = true;
                }
            });
            mShouldActOrientation = false;
        }
    }

    @Override
    public void clickVideoMoreBtn() {
        TraceManager.getInstance().sendPing("autorecord", "click", "morefunction");
        showMoreFunctionDialog();
    }

    @Override
    public void videoPlayFinished() {
        // When the video finishes, playback moves on to the next item in list order.
        playNext();
    }

    public void playNext(){
        // When there is no next item, as after the last one, the current item is kept and only the
        // highlight is refreshed.
        VideoItem next = findNextVideoItem(currentVideItem);
        if (next!=null){
            change2VideoItem(next);
        }
        mAdapter.setPlayingItem(currentVideItem);

    }

    public VideoItem findNextVideoItem(VideoItem mVideoItem){
        // Flattens all days into one list in display order, so "next" can cross from one day to
        // the following day.
        List<VideoItem> videoItemList = new ArrayList<>();
        for(int i=0;i<mDayVideos.size();i++){
            DayVideo dayVideo = mDayVideos.get(i);
            videoItemList.addAll(dayVideo.list);
        }
        VideoItem videoItem=null;
        int index = -1;
        for(int j=0;j<videoItemList.size();j++){
            VideoItem tmp = videoItemList.get(j);
            if (mVideoItem.id ==tmp.id){
                index = j;
                break;
            }
        }

        // Example with 3 items. A current item not found (index -1) gives item 0, the last item
        // (index 2) gives null, and index 1 gives item 2. With an empty list, index -1 equals
        // size-1, so null is returned.
        if (index ==-1&&videoItemList.size()>0){
            videoItem = videoItemList.get(0);
        }else if(index == videoItemList.size()-1){
            videoItem = null;
        }else {
            videoItem = videoItemList.get(index+1);
        }

        return videoItem;
    }
    public void setCurrentVideItem(VideoItem videItem){
        // Each item made current is marked as read in the cache, keyed by the logged-in user id
        // and the item id.
        currentVideItem = videItem;
        if (currentVideItem!=null){
            CacheVariableUtils.getInstance().setAutoRecordVideoReaded(""+LoginRepository.getInstance().getUserId(),""+currentVideItem.id,true);
            LogUtils.d(TAG,"test VideoItem currentVideItem:"+currentVideItem.id);
        }
    }
    public VideoItem getCurrentVideoItem(){
        return currentVideItem;
    }


    @Override
    public void videoItemClicked(VideoItem videoItem) {
        LogUtils.d(TAG,"videoItemClicked:"+videoItem.id);
        change2VideoItem(videoItem);
    }


    /**
     * Maps raw sensor angles to the four right angles, each with a ±10° window. Angles outside the
     * windows are ignored, so the last bucket holds until a new one is reached.
     */
    public class OrientationDetector extends OrientationEventListener {
        public OrientationDetector(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation != ORIENTATION_UNKNOWN) {
                if (orientation > 350 || orientation < 10) {
                    handleOrientation(0);
                } else if (orientation > 80 && orientation < 100) {
                    handleOrientation(90);
                } else if (orientation > 170 && orientation < 190) {
                    handleOrientation(180);
                } else if (orientation > 260 && orientation < 280) {
                    handleOrientation(270);
                }
            }
        }
    }

    public void enableOrientationDetector(){
        // Created lazily once and reused. It is enabled only when the device can detect
        // orientation.
        if (myOrientationDetector==null)
            myOrientationDetector = new OrientationDetector(getActivity());

        if (myOrientationDetector.canDetectOrientation()){
            myOrientationDetector.enable();
            LogUtils.d(TAG,"onOrientationChanged myOrientationDetector.enable()");
        }
    }

    public void disableOrientationDetector(){
        if (myOrientationDetector!=null){
            myOrientationDetector.disable();
        }
    }

    public void handleOrientation(int orientation){
        // Only a change of bucket acts. mCurrentOrientation is updated even while acting is muted,
        // so after the dialog closes the same orientation does not toggle full screen until the
        // bucket changes again.
        if (mCurrentOrientation != orientation) {
            LogUtils.d(TAG,"handleOrientation:mCurrentOrientation:"+mCurrentOrientation+",orientation:"+orientation+",shouldActOrientation:"+shouldActOrientation());
            mCurrentOrientation = orientation;

            if (shouldActOrientation()){
                // Any bucket other than 0 (90, 180 or 270) enters full screen. Returning to 0
                // exits it. Each step is skipped if the player is already in that state.
                if (mCurrentOrientation!=0){
                    if (!nice_video_player.isFullScreen()){
                        nice_video_player.enterFullScreen();
                    }
                }else{
                    if (nice_video_player.isFullScreen()){
                        nice_video_player.exitFullScreen();
                    }
                }
            }
        }
    }


    public boolean shouldActOrientation(){
        return mShouldActOrientation;
    }
}
