/*
 * Shows one friend's profile (photo, name, a phone field and gender) and offers renaming and
 * deleting that friend. onCreate takes the device bean and friend id from the arguments, then
 * creates and subscribes a FriendInfoPresenter. Each onCreateView asks the presenter for the
 * friend's info, and the answer arrives through showInfo, which also stores the Friend that the
 * rename and delete actions need. Taps on the name row and on the action button do nothing until
 * that answer has arrived. A confirmed delete ends the hosting activity once the presenter calls
 * showDeleteSuccess, and the presenter is unsubscribed in onDestroy.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Friend;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;

@NBSInstrumented
public class FriendInfoFragment extends BaseFragment implements FriendInfoContract.View, View.OnClickListener {
    private View view;
    private SimpleDraweeView icon;
    private TextView nickname;
    private Button friendBtn;
    private long friendId;
    private FriendInfoPresenter mPresenter;
    /**
     * Null until showInfo runs; onClick checks it before renaming or deleting, so neither action
     * runs on a profile that has not loaded.
     */
    private Friend mFriend;
    private DeviceBean deviceBean;
    private View nickLay;
    private LinearLayout ll_phone_lay;
    private TextView tv_phone_title;
    private TextView tv_phone_number;
    private TextView tv_sex;

    public static Fragment newInstance(Bundle extras) {
        FriendInfoFragment f = new FriendInfoFragment();
        f.setArguments(extras);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceBean = (DeviceBean) getArguments().getSerializable("device");
        friendId = getArguments().getLong("friend_id");
        mPresenter = new FriendInfoPresenter(this);
        mPresenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so these lookups run once per
        // fragment instance while setupView below still runs every time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_friend_info, null);
            nickLay = view.findViewById(R.id.nickname_lay);
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            nickname = (TextView) view.findViewById(R.id.nickname);
            tv_phone_number = (TextView) view.findViewById(R.id.tv_phone_number);
            tv_phone_title = (TextView) view.findViewById(R.id.tv_phone_title);
            friendBtn = (Button) view.findViewById(R.id.friend_action);
            ll_phone_lay = (LinearLayout) view.findViewById(R.id.phone_lay);
            tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        }
        setupView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    private void setupView() {
        friendBtn.setText(R.string.del_friend);
        ((TextView) view.findViewById(R.id.activity_base_title_tv)).setText(R.string.friend_info);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        // Sends the device owner's user id and the friend id, and the reply lands in showInfo or
        // showError, so the fields stay empty until then. Because setupView runs on every
        // onCreateView, each recreation of the view fetches the info again.
        mPresenter.getFriendInfo(deviceBean.user_id, friendId);
        friendBtn.setOnClickListener(this);
        nickLay.setOnClickListener(this);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public FriendInfoContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showInfo(Friend friend) {
        mFriend = friend;
        icon.setImageURI(friend.photo_200);
        nickname.setText(friend.name);
        // role_type 3 shows the house_number field under its own title, and every other role shows
        // the phone field. Both branches make the phone row visible.
        if(friend.role_type == 3){
            // 糖猫
            ll_phone_lay.setVisibility(View.VISIBLE);
            tv_phone_number.setText(friend.house_number);
            tv_phone_title.setText("糖猫在家号");
        }else{
            ll_phone_lay.setVisibility(View.VISIBLE);
            tv_phone_number.setText(friend.phone);
            tv_phone_title.setText("手机号");
        }
        // Only gender 1 gets the first label; 0 or any other value falls through to the second.
        if(friend.gender == 1){
            tv_sex.setText("男");
        }else{
            tv_sex.setText("女");
        }
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeleteSuccess() {
        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
        // Closes the whole host activity, not just this fragment, after a successful delete.
        getActivity().finish();
    }

    @Override
    public void showChangeSuccess() {

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.nickname_lay:
                if (mFriend != null) {
                    go2ChangeNickName();
                }
                break;
            case R.id.friend_action:
                if (mFriend != null) {
                    deleteFriendClicked();
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    public void go2ChangeNickName() {
        // Hands the friend to a separate activity using the same extra keys that
        // ChangeNicknameFragment.onCreate reads. The name passed is the one loaded into mFriend.
        Intent i = new Intent();
        i.setClass(getActivity(), ChangeNickNameActivity.class);
        i.putExtra("userId", deviceBean.user_id);
        i.putExtra("friend_userId", mFriend.user_id);
        i.putExtra("friend_name", mFriend.name);
        startActivity(i);
    }

    public void deleteFriendClicked() {
        String title = "确认删除好友\"" + mFriend.name + "\"";
        String message = "删除后他的现有权限也将被消除";
        // Nothing is deleted until the user confirms, and cancel closes the dialog without sending
        // a request. The request uses friendId from the arguments, not the id stored in mFriend.
        CommonDialog.showTwoBtnWithTitleDialog(getActivity(), title, message, "确定", "取消", new CommonDialog.Callback() {
            @Override
            public void ok() {
                mPresenter.deleteFriend(deviceBean.user_id, friendId);
            }

            @Override
            public void cancel() {

            }
        });

    }
}
