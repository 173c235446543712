/*
 * Shows one incoming friend request and lets the user agree to it or ignore it. onCreate reads the
 * "device" and "pendingfriend" arguments, builds a FriendApplyPresenter for the device's user_id
 * and starts its event subscription. The view is inflated once, and its widgets are filled in
 * onActivityCreated. Agree and ignore both call the presenter's handlerFriend and lower the cached
 * apply count for the device. The presenter then calls handlerSuccess, handlerFail or exit, which
 * may finish the host activity.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendapply;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.PendingFriend;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

@NBSInstrumented
public class FriendApplyFragment extends BaseFragment implements FriendApplyContract.View,View.OnClickListener{

    private TextView tv_nav_title;
    private SimpleDraweeView iv_headpic;
    private TextView tv_nickname;
    private TextView tv_sex;
    private TextView tv_phone;
    private TextView tv_phone_title;
    private TextView btn_friend_ignore;
    private TextView btn_friend_agree;

    private DeviceBean mDevice;
    private PendingFriend pendingFriend;

    private View view;
    private FriendApplyContract.Presenter mPresenter;
    private LinearLayout rl_phone_lay;

    /**
     * The bundle must hold a serialized DeviceBean under "device" and a PendingFriend under
     * "pendingfriend", since onCreate and setupView read both.
     */
    public static FriendApplyFragment create(Bundle bundle) {
        FriendApplyFragment reportFragment = new FriendApplyFragment();
        reportFragment.setArguments(bundle);
        return reportFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        // initData must run first, because the presenter is keyed by mDevice.user_id; subscribe
        // starts listening for apply events before any view exists.
        mPresenter = new FriendApplyPresenter(this, mDevice.user_id);
        mPresenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A cached view is reused when the view is recreated, so the view lookups and the back
        // listener are set only once.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_friend_apply, container,false);
            initView();
        }

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after initView has filled the widget fields, and again each time the activity
        // is created.
        setupView();
    }

    public void initData() {
        mDevice = (DeviceBean) getArguments().getSerializable("device");
        pendingFriend = (PendingFriend)getArguments().getSerializable("pendingfriend");
    }

    public void initView() {
        tv_nav_title = view.findViewById(R.id.activity_base_title_tv);

        iv_headpic = view.findViewById(R.id.iv_headpic);
        tv_nickname = view.findViewById(R.id.nickname);
        tv_sex = view.findViewById(R.id.tv_sex);

        rl_phone_lay = view.findViewById(R.id.phone_lay);

        tv_phone = view.findViewById(R.id.tv_phone);
        tv_phone_title = view.findViewById(R.id.tv_phone_title);
        btn_friend_agree = view.findViewById(R.id.btn_friend_agree);
        btn_friend_ignore = view.findViewById(R.id.btn_friend_ignore);

        ImageView iv_nav_back = view.findViewById(R.id.activity_base_title_left_iv);

        iv_nav_back.setOnClickListener(this);
    }

    public void setupView() {

        SimpleDraweeViewUtils.show(iv_headpic, pendingFriend.photo_200);
        tv_nickname.setText(pendingFriend.name);
        // A role_type of 3 shows house_number under one title; any other role shows phone under
        // the other title.
        if(pendingFriend.role_type == 3) {
            tv_phone_title.setText("在家号");
            tv_phone.setText(pendingFriend.house_number);
        } else {
            tv_phone_title.setText("手机号");
            tv_phone.setText(pendingFriend.phone);
        }
        // A gender of 1 picks one label; every other value picks the other.
        if(pendingFriend.gender == 1) {
            tv_sex.setText("男");
        }else {
            tv_sex.setText("女");
        }
        tv_nav_title.setText("好友申请");
        btn_friend_agree.setOnClickListener(this);
        btn_friend_ignore.setOnClickListener(this);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public FriendApplyContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The back button finishes the host activity instead of popping a back stack.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().finish();
                break;
            case R.id.btn_friend_ignore:
                ignoreFriendApply();
                break;
            case R.id.btn_friend_agree:
                agreeFriendApply();
                break;
            default:break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void agreeFriendApply() {
        // Value 1 marks agree. The cached count is lowered right away, before the server replies.
        getPresenter().handlerFriend(mDevice.user_id,pendingFriend.user_id,pendingFriend.request_id,1,pendingFriend.name);
        handleRedPoint(); //处理红点
    }

    public void ignoreFriendApply() {
        // Value 0 marks ignore, with the same immediate update to the count.
        getPresenter().handlerFriend(mDevice.user_id,pendingFriend.user_id,pendingFriend.request_id,0,pendingFriend.name);
        handleRedPoint(); //处理红点
    }

    /**
     * 把红点取消
     */
    public void handleRedPoint() {
        // Reads the cached count for this device and raises a negative count to 0 before
        // decrementing; for example, 3 is stored back as 2.
        int num = CacheVariableUtils.getInstance().getR1FriendApplyNums(mDevice.user_id);
        if(num < 0 ) {
            num = 0;
        }
        CacheVariableUtils.getInstance().setR1FriendApplyNums(mDevice.user_id, num - 1);
    }

    @Override
    public void handlerSuccess(int value) {
        // value is echoed from handlerFriend: 1 shows the added toast, and any other value shows
        // the ignored toast. The screen closes either way.
        if (value == 1){
            ViewUtils.showToast("已添加好友申请");
        }else {
            ViewUtils.showToast("已忽略好友申请");
        }
        getActivity().finish();
    }

    @Override
    public void handlerFail(int code,String msg) {

        // Codes 8002, 8003, 8004, 8005 and 8007 finish the activity. Every code, including these
        // and the -1 sent for non-HTTP errors, then shows msg as a toast.
        if (code == 8002){
            getActivity().finish();
        } else if (code == 8003){
            getActivity().finish();
        } else if (code == 8004){
            getActivity().finish();
        } else if (code == 8005){
            getActivity().finish();
        } else if (code == 8007){
            getActivity().finish();
        }
        ViewUtils.showToast(msg);
    }

    @Override
    public void exit() {
        // Called by the presenter when an apply event for this device arrives.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both the event subscription and any pending agree/ignore request.
        getPresenter().unsubscribe();
    }
}
