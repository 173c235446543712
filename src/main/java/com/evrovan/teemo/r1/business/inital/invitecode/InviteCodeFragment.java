/*
 * The fragment owns its presenter: it creates it in onCreate and unsubscribes it in onDestroy,
 * which cancels any check still running. Views are looked up in onCreateView and wired in
 * onActivityCreated, so setupView relies on initView having run first. The next button and the
 * keyboard's done or enter action both go through checkInviteCode, which rejects a blank code
 * before anything reaches the server. The presenter answers through jump2FindFamily, which starts
 * FindFamilyActivity with the jump type, the code and the member list as extras.
 */
package com.evrovan.teemo.r1.business.inital.invitecode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.business.inital.findfamily.FindFamilyActivity;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Invite code entry. The code from an invite link arrives as the "InvitationCode" argument and
 * fills the field; "next" checks it and opens the family it belongs to.
 */
public class InviteCodeFragment extends BaseFragment implements InviteCodeContract.View, View.OnClickListener {

    private InviteCodePresenter mPresenter;
    private ImageView iv_nav_leftBtn;
    private TextView tv_nav_title;
    private EditText et_invite_code;
    private Button btn_next;
    private String inviteCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read once per creation. getString returns null when the key is missing, and
            // setupView treats that as blank, leaving the field empty.
            inviteCode = bundle.getString("InvitationCode");
        }
        mPresenter = new InviteCodePresenter(this);
        mPresenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invitecode, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    public void initView(View view) {
        iv_nav_leftBtn = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        tv_nav_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        et_invite_code = (EditText) view.findViewById(R.id.et_invite_code);
        btn_next = (Button) view.findViewById(R.id.btn_next);
    }

    public void setupView() {
        tv_nav_title.setText("邀请码");
        iv_nav_leftBtn.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        if (!StringUtils.isBlank(inviteCode)) {
            et_invite_code.setText(inviteCode);
            // Puts the cursor after the prefilled code, for example at index 6 for a six-character
            // code.
            et_invite_code.setSelection(inviteCode.length());
        }
        et_invite_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also covers the enter key of a hardware keyboard. Returning true
                // consumes every editor action, including ones that are not handled here.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    checkInviteCode();
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // The back icon finishes the whole host activity, not just the fragment.
                getActivity().finish();
                break;
            case R.id.btn_next:
                checkInviteCode();
                break;
        }
    }

    private void checkInviteCode() {
        String code = et_invite_code.getText().toString().trim();
        if (StringUtils.isBlank(code)) {
            ViewUtils.showToast("请输入邀请码");
            return;
        }
        getPresenter().checkInviteCode(code);
    }

    @Override
    public void jump2FindFamily(int jumpType, String inviteCode, ArrayList<Member> members) {
        Intent intent = new Intent(getActivity(), FindFamilyActivity.class);
        intent.putExtra("JumpType", jumpType);
        intent.putExtra("invite_code", inviteCode);
        // The list goes in as a Serializable extra. This screen does not finish, so it stays below
        // FindFamilyActivity.
        intent.putExtra("MemberList", members);
        startActivity(intent);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public InviteCodeContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels checks still in flight, so a late answer cannot call jump2FindFamily on a
        // destroyed fragment.
        getPresenter().unsubscribe();
    }
}
