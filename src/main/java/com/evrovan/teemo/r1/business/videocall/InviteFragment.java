/*
 * Overlay fragment that lists family members who can be invited into the current video call and
 * sends an invite when one is tapped. addFragmentToRoot places it over a container and on the back
 * stack. On each start it reads the in-call user ids from R1VideoCallManager, filters the family
 * list by role and binding, removes in-call users and fills the ListUsersView. Tapping a member
 * calls onContactClick, which sends the invite and closes the fragment through the activity's back
 * press.
 */
package com.evrovan.teemo.r1.business.videocall;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.custom.videocall.ListUsersView;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请联系人成员
 * 只展示当前家庭的成员，剔除已经在通话中的成员
 */
@NBSInstrumented
public class InviteFragment extends BaseFragment implements View.OnClickListener,ListUsersView.ContactViewCallBack {

    private View mRootView;
    private View mViewLoading;
    private View mViewEmpty;
    private TextView mTvTips;
    /**
     * Cleared and rebuilt on every updateView; holds the members offered for invitation.
     */
    private List<Member> mList = new ArrayList<Member>();
    private ListUsersView mListUsersView;
    private static final String TAG = InviteFragment.class.getSimpleName();

    /**
     * Adds the fragment only when none is tagged with TAG yet, so repeated calls don't stack
     * copies. It replaces the container's content and goes on the back stack so back() removes it.
     * commitAllowingStateLoss lets the commit run even after the activity state was saved.
     */
    public static void addFragmentToRoot(FragmentManager manager, int id) {
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment == null) {
            manager.beginTransaction()
                    .setCustomAnimations(R.anim.dialog_enter_anim, 0, 0, R.anim.dialog_exit_anim)
                    .replace(id, InviteFragment.newInstance(), TAG)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    public static InviteFragment newInstance() {
        InviteFragment fragment = new InviteFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.include_videocall_invite_people, null);
        initView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        showView();
    }

    /**
     * The loading view is shown and then hidden again within this same call, because updateView
     * runs synchronously.
     */
    public void showView(){
        mViewLoading.setVisibility(View.VISIBLE);
        List<String> list = R1VideoCallManager.getInstance().getmCallMembers();
        updateView(list);
    }

    private void updateView(List<String> list) {
        mViewLoading.setVisibility(View.GONE);
        List<Member> allList = R1UserManager.getInstance().findAllFamilyMembers();
        mList.clear();
        if (allList != null && allList.size() > 0) {
            for (int i = 0; i < allList.size(); i++) {
                Member member = allList.get(i);
                LogUtils.d(TAG, "member.name:" + member.name + ",role_type:" + member.role_type + ",binded:" + member.binded);
                // Keeps role_type 3 members only when binded is "1", and every role_type 2 member;
                // any other role is skipped.
                if (member.role_type == 3 && member.binded.equals("1")) {
                    mList.add(member);
                }else if(member.role_type == 2){
                    mList.add(member);
                }
            }
        }
        // 把通话中成员剔除
        for (String user_id : list) {
            LogUtils.i(TAG, " videocalling - user_id:"+user_id );
            Member tmpMember = findMemeberById(mList, user_id);
            if (tmpMember != null) {
                mList.remove(tmpMember);
                LogUtils.i(TAG, " remove from invitelist - user_id:"+user_id );
            }
        }
        mListUsersView.addAll(mList);

        boolean emptyShow = false;
        if (mList.size() == 0) {
            emptyShow =true;
        }

        mViewEmpty.setVisibility(emptyShow ? View.VISIBLE : View.GONE);
        // The format receives the in-call count and 4 minus it, so with 1 member in the call the
        // tip gets 1 and 3. The fixed empty-state text has no placeholders, so these arguments go
        // unused there.
        int count = list.size();
        String tips = mList.size() == 0 ? "暂无成员可以邀请~" : getResources().getString(R.string.txt_invite_tips2);
        mTvTips.setText(String.format(tips, count, 4 - count));
    }

    private void initView(){
        mTvTips = (TextView)mRootView.findViewById(R.id.txt_tips);
        mViewEmpty = mRootView.findViewById(R.id.iv_empty);
        mViewLoading = mRootView.findViewById(R.id.layout_loading);
        mListUsersView = (ListUsersView) mRootView.findViewById(R.id.rlv_invites);
        mRootView.findViewById(R.id.iv_close_invite).setOnClickListener(this);
        mListUsersView.initView(1, "");
        mListUsersView.setCallback(this);
    }

    /**
     * Linear search that returns the first member whose user_id equals the given id, or null when
     * none matches.
     */
    public Member findMemeberById(List<Member> members,String user_id){
        for (int i = 0; i < members.size(); i++) {
            Member member = members.get(i);
            if (member.user_id.equals(user_id)) {
                return member;
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.iv_close_invite:
                back();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onContactClick(Member member) {
        // Members of other roles are invited by numeric id, from the current user, into a room
        // named by the current call id, and then the fragment closes. A non-numeric user_id makes
        // Long.valueOf throw.
        if(member.role_type == 1){
            // 手表无法直接语音呼唤，所以提示
            ViewUtils.showToast(getActivity(),getActivity().getString(R.string.teemo_watch_not_support));
        }else{
            // 其他用户发送邀请后返回
            ArrayList<Long> nums = new ArrayList<>();
            nums.add(Long.valueOf(member.user_id));
            long fromUserId = R1VideoCallManager.getInstance().getCurrentUserId();
            String roomId = R1VideoCallManager.getInstance().getCurrentCallId()+"";
            R1VideoCallManager.getInstance().videoCallInvite(fromUserId, nums, roomId);
            back();
        }
    }

    /**
     * Relies on the back stack entry added in addFragmentToRoot, so the back press removes this
     * fragment.
     */
    private void back(){
        getActivity().onBackPressed();
    }

}
