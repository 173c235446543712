/*
 * Shows one user found by a friend search and lets the signed-in user add them, remove them, or
 * open the nickname editor for an existing friend. newInstance packs the owner's user id and the
 * FriendSearch record into the arguments, onCreate unpacks them and builds a
 * FriendSearchItemPresenter, and onCreateView fills the layout from that record. Button clicks go
 * to the presenter, which calls back through the SearchItemView methods here with success or
 * failure. The record's is_friend flag is the shared state that decides the button label, the
 * button action and whether the nickname row is clickable.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendsearch;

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
import com.evrovan.teemo.r1.bean.datasource.FriendSearch;
import com.evrovan.teemo.r1.business.devmanager.friend.friendinfo.ChangeNickNameActivity;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

@NBSInstrumented
public class FriendSearchItemFragment extends BaseFragment implements View.OnClickListener, FriendSearchContract.SearchItemView {
    private static String TAG = FriendSearchItemFragment.class.getSimpleName();

    private String userId;
    private FriendSearch mSearch;
    private View view;
    private FriendSearchItemPresenter mPresenter;

    private SimpleDraweeView icon;
    private LinearLayout rl_nickname_layer;
    private TextView nickname;
    private TextView tv_phone_number;
    private TextView tv_phone_title;
    private Button friendBtn;
    private TextView tv_sex;

    /**
     * Arguments are stored under the keys "userId" and "friend", which onCreate reads back, so
     * both sides must keep the same key strings.
     */
    public static Fragment newInstance(String userId, FriendSearch search) {
        FriendSearchItemFragment f = new FriendSearchItemFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putSerializable("friend", search);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are required: setupView dereferences mSearch without a null check, so a
        // fragment created without newInstance fails when its view is built.
        mSearch = (FriendSearch) getArguments().getSerializable("friend");
        userId = getArguments().getString("userId");
        mPresenter = new FriendSearchItemPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and kept in the field, so when the fragment's view is
        // created again the same widgets are reused; setupView still runs every time to rebind
        // text and listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_friend_info, null);

            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            rl_nickname_layer = (LinearLayout) view.findViewById(R.id.nickname_lay);
            nickname = (TextView) view.findViewById(R.id.nickname);
            tv_phone_number = (TextView) view.findViewById(R.id.tv_phone_number);
            tv_phone_title = (TextView) view.findViewById(R.id.tv_phone_title);
            friendBtn = (Button) view.findViewById(R.id.friend_action);
            tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        }
        setupView();
        return view;
    }

    private void setupView() {
        TextView titleTv = (TextView) view.findViewById(R.id.activity_base_title_tv);
        titleTv.setText(R.string.friend_info);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);

        icon.setImageURI(mSearch.photo_200);
        nickname.setText(mSearch.name);
        // Gender 1 gets the first label; every other value, including 0 or anything unexpected,
        // gets the second.
        if (mSearch.gender == 1)
            tv_sex.setText("男");
        else
            tv_sex.setText("女");

        tv_phone_number.setText(mSearch.phone);

        friendBtn.setVisibility(View.VISIBLE);
        refreshFriendBtn();

        friendBtn.setOnClickListener(this);

        rl_nickname_layer.setOnClickListener(this);
        // Only existing friends (is_friend == 1) can open the nickname editor; for anyone else the
        // row is disabled and its compound drawables are cleared so no edit marker shows.
        if (mSearch.is_friend == 1) {
            rl_nickname_layer.setEnabled(true);
        } else {
            rl_nickname_layer.setEnabled(false);
            nickname.setCompoundDrawables(null,null,null,null);
        }

        // role_type 3 and 1 each get their own title; any other value leaves the layout's default
        // title text untouched.
        if (mSearch.role_type == 3)
            tv_phone_title.setText("糖猫在家号");
        else if (mSearch.role_type == 1)
            tv_phone_title.setText("手机号");
    }

    /**
     * Label follows is_friend: 0 means not a friend and shows the add text, any other value shows
     * the delete text. Runs during setup and again after a delete succeeds.
     */
    private void refreshFriendBtn() {
        if (mSearch.is_friend == 0) {
            friendBtn.setText(R.string.add_friend);
        } else {
            friendBtn.setText(R.string.del_friend);
        }
    }

    @Override
    public void onClick(View v) {
        // The trace engine enter and exit calls bracket the whole handler; every path through the
        // switch reaches the exit call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.nickname_lay:
                go2ChangeNickName();
                break;
            case R.id.friend_action:
                // Uses the same is_friend test as refreshFriendBtn, so the action taken always
                // matches the label shown on the button.
                if (mSearch.is_friend == 0) {
                    mPresenter.addFriend(userId, mSearch.user_id,mSearch.name);
                } else {
                    mPresenter.deleteFriend(userId, mSearch.user_id);
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Passes the owner id, the friend's id and the current name to ChangeNickNameActivity; no
     * result is awaited, so this fragment's nickname text is not updated from that screen.
     */
    public void go2ChangeNickName() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangeNickNameActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("friend_userId", mSearch.user_id);
        intent.putExtra("friend_name", mSearch.name);
        startActivity(intent);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public FriendSearchContract.SearchItemPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showAddSuccess() {
        // A successful add only sends a request, so the host activity is closed instead of
        // changing is_friend.
        ViewUtils.showToast("已发送添加请求");
        getActivity().finish();
    }

    @Override
    public void showAddFail(int code, String message) {
        // Codes 8002 to 8006 close the host activity; for every code, including -1 from non-HTTP
        // errors, the message is still logged and shown as a toast.
        if (code == 8002) {
            getActivity().finish();
        } else if (code == 8003) {
            getActivity().finish();
        } else if (code == 8004) {
            getActivity().finish();
        } else if (code == 8005) {
            getActivity().finish();
        } else if (code == 8006) {
            getActivity().finish();
        }
        LogUtils.d(TAG, "add friend failed:" + message);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeleteSuccess() {
        // Local state is changed instead of reloading, so the button flips to the add label; the
        // nickname row keeps its enabled state until setupView runs again.
        mSearch.is_friend = 0;
        refreshFriendBtn();
    }

    @Override
    public void showDeleteFail(int code, String message) {
        // Code 8009 closes the host activity; as in showAddFail, the message is logged and toasted
        // in every case.
        if (code == 8009) {
            getActivity().finish();
        }
        LogUtils.d(TAG, "delete friend failed:" + message);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
