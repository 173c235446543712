/*
 * Lets the user edit one friend's display name. onCreate reads the caller's user id, the friend's
 * id and the current name from the argument bundle, and onCreateView prefills the text box with
 * that name. The save button sends the trimmed text through a FriendInfoPresenter, and
 * showChangeSuccess pops the screen with a back press once the presenter confirms the change;
 * errors come back as a toast. The arguments must be set before onCreate runs, so create this
 * fragment through one of the two newInstance factories.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bean.datasource.Friend;
import com.evrovan.teemo.r1.utils.ViewUtils;

@NBSInstrumented
public class ChangeNicknameFragment extends BaseFragment implements View.OnClickListener, FriendInfoContract.View {
    private TextView tv_nav_title;
    private Button mSave;
    private EditText mEditText;
    private String userId;
    private Long friend_id;
    private String friend_name;
    private FriendInfoPresenter mPresenter;

    /**
     * Packs the three argument keys that onCreate reads; friend must be non-null because its
     * user_id and name are read here.
     */
    public static Fragment newInstance(String userId, Friend friend) {
        ChangeNicknameFragment f = new ChangeNicknameFragment();
        Bundle b = new Bundle();
        b.putString("userId", userId);
        b.putLong("friend_userId", friend.user_id);
        b.putString("friend_name", friend.name);
        f.setArguments(b);
        return f;
    }

    /**
     * Takes a ready-made bundle, which must carry the keys userId, friend_userId and friend_name
     * for onCreate to find them.
     */
    public static ChangeNicknameFragment newInstance(Bundle extras) {
        ChangeNicknameFragment f = new ChangeNicknameFragment();
        f.setArguments(extras);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new FriendInfoPresenter(this);
        userId = getArguments().getString("userId");
        // A missing friend_userId key yields 0 from getLong, not null, so friend_id is never null
        // here. A missing name gives null, which leaves the text box empty.
        friend_id = getArguments().getLong("friend_userId");
        friend_name = getArguments().getString("friend_name");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_nickname, null);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        tv_nav_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        tv_nav_title.setText(R.string.change_nickname);
        mSave = (Button) view.findViewById(R.id.nickname_save);
        mEditText = (EditText) view.findViewById(R.id.nickname_text);
        mEditText.setText(friend_name);
        mSave.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.nickname_save:
                // Whitespace-only input such as "  " trims to "" and is ignored without any
                // message, so no request goes out.
                String nickname = mEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(nickname)) {
                    mPresenter.changeNickname(userId, friend_id, nickname);
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void showInfo(Friend friend) {

    }

    @Override
    public void showError(String message) {
        ViewUtils.showToast(message);
    }

    @Override
    public void showDeleteSuccess() {

    }


    @Override
    public void showChangeSuccess() {
        // Leaves the screen only after the presenter confirms the change, so a failed save keeps
        // the edited text in place.
        getActivity().onBackPressed();
    }

}
