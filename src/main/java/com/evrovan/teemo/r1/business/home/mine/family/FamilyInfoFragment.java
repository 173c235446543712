/*
 * Shows one scrolling list split into sections: pending join applications (only when any exist),
 * then device members, then other family members. Loading is chained: onCreate and onResume ask
 * the presenter for applications, and showApplys always asks for the family next, so showMembers
 * arrives afterwards. showMembers rebuilds mMembers with role_type 3 entries first and counts them
 * in deviceListSize. getListItemCount, getDeviceTypeSplit, getMemberTypeSplit and
 * getMemeberFromRecyclerView derive every row position from mApplyList size, deviceListSize and
 * mMembers, so all of them must be changed together.
 */
package com.evrovan.teemo.r1.business.home.mine.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.business.home.mine.baby.BabyInfoActivity;
import com.evrovan.teemo.r1.business.home.mine.family.invitemember.InviteMemberActivity;
import com.evrovan.teemo.r1.business.home.mine.family.joinfamilyapply.JoinFamilyApplyDetailActivity;
import com.evrovan.teemo.r1.business.home.mine.myinfo.MyInfoActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class FamilyInfoFragment extends BaseFragment implements FamilyContract.View {
    private static final String TAG=FamilyInfoFragment.class.getSimpleName();
    private RecyclerView mList;
    private FamilyInfoAdapter mAdapter;
    private FamilyInfoPresenter mPresenter;
    /**
     * Holds the device members first and the other members after them, in that order; row lookups
     * rely on that order.
     */
    private List<Member> mMembers;
    /**
     * Pending join requests; an empty list removes the whole application section, including its
     * title row.
     */
    private List<NoticeTcpMessage> mApplyList;
    private String familyId;
    /**
     * Number of role_type 3 entries at the front of mMembers, which is the size of the device
     * section.
     */
    private int deviceListSize=0;
    /**
     * These two fields only keep the last value computed by their getters; the getters recompute
     * them on every call.
     */
    private int memberTypeSplit;
    private int deviceTypeSplit;
    /**
     * A member whose user_id equals this value is drawn as an invite row instead of a normal
     * member row.
     */
    public static final String inviteTAG="invite";

    public static FamilyInfoFragment newInstance() {
        return new FamilyInfoFragment();
    }

    /**
     * The adapter and presenter are built here, before any view exists, so presenter callbacks
     * that arrive before onCreateView still have lists and an adapter to update.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMembers=new ArrayList<Member>();
        mApplyList=new ArrayList<NoticeTcpMessage>();
        mAdapter=new FamilyInfoAdapter();
        mPresenter=new FamilyInfoPresenter(this);
        mPresenter.subscribe();
        getInfo();
    }

    /**
     * The layout is inflated with a null parent, and the adapter built in onCreate is attached to
     * the list here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_info, null);

        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click handler in this class is wrapped in onClickEventEnter and
                // onClickEventExit so the tracing library records the click.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                getActivity().onBackPressed();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        ((TextView) view.findViewById(R.id.activity_base_title_tv)).setText(R.string.family_member);
        mList=(RecyclerView) view.findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager( getActivity()));
        mList.setAdapter(mAdapter);
        return view;
    }

    /**
     * Only applications are requested here, because showApplys goes on to request the family
     * itself.
     */
    private void getInfo() {
        mPresenter.getApplys();
    }

    /**
     * Members are placed in two passes. Entries with role_type 3 are added first and counted in
     * deviceListSize, then entries with role_type 2 are added; entries with any other role_type
     * are dropped. For example, with roles [2, 3, 2], the result is [3, 2, 2] and deviceListSize
     * is 1.
     */
    @Override
    public void showMembers(String familyId,List<Member> members) {
        deviceListSize=0;
        this.familyId=familyId;
        mMembers.clear();
        // A raw Iterator is used, so each element needs a cast to Member.
        Iterator iterator;
        iterator=members.iterator();
        while(iterator.hasNext()){
            Member member=(Member)iterator.next();
            if(member.role_type==3) {
                mMembers.add(member);
                deviceListSize++;
            }
        }
        iterator=members.iterator();
        while(iterator.hasNext()){
            Member member=(Member)iterator.next();
            if(member.role_type==2) {
                mMembers.add(member);
            }
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * A null list keeps the previous applications. The family request still runs afterwards in
     * either case.
     */
    @Override
    public void showApplys(List<NoticeTcpMessage> applys) {
        if(applys!=null) {
            mApplyList.clear();
            for (int i = 0; i < applys.size(); i++) {
                mApplyList.add(applys.get(i));
            }
            mAdapter.notifyDataSetChanged();
        }
        // This chains the member load after the application load, so showMembers sees the final
        // application count when the row positions are computed.
        mPresenter.getFamily();
    }

    @Override
    public void showDeleteSuccess() {

    }

    @Override
    public void showDeleteFail() {

    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public FamilyContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Builds rows from the fragment's lists and its position helpers; it keeps no data of its own.
     */
    private class FamilyInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Title types 1 to 3 all share ItemViewHolder. Types 4 to 7 each have their own holder and
         * layout.
         */
        private static final int TYPE_APPLY_TITLE=1;
        private static final int TYPE_DEVICE_TITLE=2;
        private static final int TYPE_MEMBER_TITLE=3;
        private static final int TYPE_APPLY_ITEM=4;
        private static final int TYPE_DEVICE_ITEM=5;
        private static final int TYPE_MEMBER_ITEM=6;
        private static final int TYPE_MEMBER_ITEM_INVITE=7;

        /**
         * Any type that is not an item type falls through to the split layout, so all three
         * section titles use ItemViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType==TYPE_APPLY_ITEM? new ApplyJoinViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_applyjoin_family, parent, false)):
                    viewType==TYPE_DEVICE_ITEM? new DeviceViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_device_member, parent, false)):
                            viewType==TYPE_MEMBER_ITEM? new MemberViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_family_member, parent, false)):
                                    viewType==TYPE_MEMBER_ITEM_INVITE? new MemberInviteViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_family_member_invite, parent, false)):
                                            new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_split_member, parent, false));
        }

        /**
         * The row kind is chosen by holder class. Titles are then told apart again with
         * getItemViewType, because they share one holder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof FamilyInfoFragment.ApplyJoinViewHolder){
                // Application rows start right after the application title at position 0, so
                // position 1 maps to index 0.
                NoticeTcpMessage noticemessage=mApplyList.get(position-1);
                ((FamilyInfoFragment.ApplyJoinViewHolder) holder).name.setText(noticemessage.from_user_name);
                ((FamilyInfoFragment.ApplyJoinViewHolder)holder).tips.setText("我是你的"+noticemessage.role_name);
                ((ApplyJoinViewHolder)holder).icon.setImageURI(noticemessage.from_user_photo);
                ((ApplyJoinViewHolder) holder).agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Agreeing goes straight to the presenter; the list is not changed here.
                        agreeJoinFamily(noticemessage);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                ((ApplyJoinViewHolder) holder).view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        go2JoinFamilyDetailInfo(noticemessage);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }else if(holder instanceof DeviceViewHolder){
                final Member member =getMemeberFromRecyclerView(position);
                ((DeviceViewHolder) holder).name.setText(member.name);
                ((DeviceViewHolder) holder).view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent =new Intent(getActivity(), BabyInfoActivity.class);
                        intent.putExtra("member",member);
                        startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                ((DeviceViewHolder) holder).icon.setImageURI(member.photo_200);
                // A role_type 3 member gets the R1 device icon; anything else gets the watch icon.
                if(member.role_type==3)
                    ((DeviceViewHolder)holder).type.setImageResource(R.drawable.ic_r1_device);
                else
                    ((DeviceViewHolder)holder).type.setImageResource(R.drawable.ic_watch_device);
            }else if(holder instanceof MemberViewHolder){
                final Member member =getMemeberFromRecyclerView(position);
                if(member!=null) {
                    String showName=member.role_name;
                    // The login user id is turned into a string for the comparison. The current
                    // user gets a marker suffix, and everyone else gets their name in parentheses
                    // after the role name.
                    if(member.user_id.equals(""+ LoginRepository.getInstance().getUserId())) {
                        showName+="(我)";
                    } else {
                        showName+="("+member.name+")";
                    }
                    ((MemberViewHolder) holder).name.setText(showName);
                    ((MemberViewHolder) holder).view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // This check uses R1UserManager's current user, not the LoginRepository id
                        // used for the label. For anyone else, the host activity is cast to
                        // FamilyInfoActivity, so this fragment must be hosted by that activity.
                        if (Objects.equals(member.user_id, R1UserManager.getInstance().currentUser.userId)) {
                            Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                            startActivity(intent);
                        } else {
                            ((FamilyInfoActivity) getActivity()).showFamilyMember(familyId, member, 0);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                    ((MemberViewHolder) holder).icon.setImageURI(member.photo_200);
                }
            }else if(holder instanceof MemberInviteViewHolder){
                final Member member=getMemeberFromRecyclerView(position);
                String role_name=member.role_name;
                ((MemberInviteViewHolder) holder).name.setText(role_name);
                ((MemberInviteViewHolder) holder).view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), InviteMemberActivity.class);
                        // The role name is passed on so InviteMemberActivity knows which role is
                        // being invited.
                        intent.putExtra("rolename", member.role_name);
                        startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                ((MemberInviteViewHolder) holder).tips.setText("邀请"+role_name+"加入家庭");
            }else if(holder instanceof FamilyInfoFragment.ItemViewHolder) {
                // The section is chosen by type: the application title, the device title, and
                // otherwise the member title.
                if (getItemViewType(position) == TYPE_APPLY_TITLE)
                    ((ItemViewHolder) holder).title.setText("新家庭成员邀请");
                else if (getItemViewType(position) == TYPE_DEVICE_TITLE)
                    ((ItemViewHolder) holder).title.setText("糖猫在家主要使用者");
                else
                    ((ItemViewHolder) holder).title.setText("其他家庭成员");
            }
        }

        /**
         * Types follow the section boundaries. For example, with 2 applications, 1 device and 3
         * others, position 0 is the application title, positions 1 to 2 are applications, position
         * 3 is the device title, position 4 is a device, position 5 is the member title, and
         * positions 6 to 8 are members.
         */
        @Override
        public int getItemViewType(int position) {
            int TYPE=0;
            if(mApplyList.size()>0) {
                if(position==0)
                    TYPE = TYPE_APPLY_TITLE;
                else if(position<getDeviceTypeSplit())
                    TYPE=TYPE_APPLY_ITEM;
                else if(position==getDeviceTypeSplit())
                    TYPE=TYPE_DEVICE_TITLE;
                else if(position<getMemberTypeSplit())
                    TYPE=TYPE_DEVICE_ITEM;
                else if(position==getMemberTypeSplit())
                    TYPE=TYPE_MEMBER_TITLE;
                else {
                    // Past the member title, the row's member decides between an invite row and a
                    // normal member row.
                    Member member=getMemeberFromRecyclerView(position);
                    if(member.user_id.equals(inviteTAG)){
                        TYPE=TYPE_MEMBER_ITEM_INVITE;
                    }else{
                        TYPE=TYPE_MEMBER_ITEM;
                    }
                }

                LogUtils.d(TAG,"position:"+position+",type:"+TYPE);
            } else {
                // With no applications, the device title moves to position 0 and the member title
                // sits at 1 + deviceListSize.
                if(position==0)
                    TYPE = TYPE_DEVICE_TITLE;
                else if(position<getMemberTypeSplit())
                    TYPE=TYPE_DEVICE_ITEM;
                else if(position==getMemberTypeSplit())
                    TYPE=TYPE_MEMBER_TITLE;
                else {
                    Member member=getMemeberFromRecyclerView(position);
                    if(member.user_id.equals(inviteTAG)){
                        TYPE=TYPE_MEMBER_ITEM_INVITE;
                    }else{
                        TYPE=TYPE_MEMBER_ITEM;
                    }
                }
            }
            return TYPE;
        }

        /**
         * The count is delegated so that it stays consistent with the fragment's position helpers.
         */
        @Override
        public int getItemCount() {
            return getListItemCount();
        }
    }

    /*
     * 总共的adapter的items的个数：
     * 申请加入成员(如果有)-个数为item+1
     * 我的设备标题栏-item为1
     * 设备成员-个数为item
     * 家庭成员标题
     * 家庭成员-个数为item
     * */
    public int getListItemCount(){
        // For example, 2 applications and 4 members give (1 + 2) + (1 + 1 + 4) = 9 rows, and no
        // applications with 4 members gives 6.
        int listItemCount;
        if(mApplyList.size()==0)
            listItemCount=1+1+mMembers.size();
        else
            listItemCount=(1+mApplyList.size())+(1+1+mMembers.size());
        return listItemCount;
    }

    /*
    * 设备标题栏的位置：无申请时为0，否则在申请标题和申请item之后
    * */
    public int getDeviceTypeSplit() {
        // With 2 applications, the device title sits at 1 + 2 = 3, just after the application
        // title and its two rows.
        if(mApplyList.size()==0)
            deviceTypeSplit=0;
        else
            deviceTypeSplit=(1+mApplyList.size());
        // Each call logs and overwrites deviceTypeSplit, and getItemViewType calls this for many
        // rows.
        LogUtils.d(TAG,"deviceTypeSplit:"+deviceTypeSplit);
        return deviceTypeSplit;
    }

    /*
    * 家庭成员标题栏的位置：在申请部分(如果有)、设备标题栏和设备item之后
    * */
    public int getMemberTypeSplit() {
        // With 2 applications and 1 device, the member title sits at (1 + 2) + (1 + 1) = 5.
        if(mApplyList.size()==0)
            memberTypeSplit=(1+deviceListSize);
        else
            memberTypeSplit=(1+mApplyList.size())+(1+deviceListSize);
        LogUtils.d(TAG,"memberTypeSplit:"+memberTypeSplit);
        return memberTypeSplit;
    }

    /*
    * 根据列表位置取出对应的设备或家庭成员，标题和申请位置返回null
    * */
    public Member getMemeberFromRecyclerView(int position) {
        Member member =null;
        // DeviceCellStart is the first device row: one past the application block plus the device
        // title, or 1 when there are no applications.
        int applyCellNum=0,DeviceCellStart=0,MemberCellStart=0;
        if(mApplyList.size()>0){
            applyCellNum=1+mApplyList.size();
            DeviceCellStart=applyCellNum+1;
        } else {
            DeviceCellStart = 1;
        }

        // MemberCellStart skips the device rows and the member title. With 2 applications and 1
        // device, the devices start at 4 and the members at 6.
        MemberCellStart=DeviceCellStart+deviceListSize+1;

        if(position>=DeviceCellStart) {
            if (position < MemberCellStart) {
                // Device rows map directly to mMembers; member rows subtract one more for their
                // title. For example, position 6 gives 6 - 4 - 1 = 1, the first non-device entry.
                // Indexes past the end leave the result null.
                if (position - DeviceCellStart <= mMembers.size() - 1)
                    member = mMembers.get(position - DeviceCellStart);
            } else {
                //需要减去，多出来的一个titlecell item
                if (position - DeviceCellStart-1 <= mMembers.size() - 1)
                    member = mMembers.get(position - DeviceCellStart-1);
            }
        }
        return member;
    }

    /**
     * Used for all three section title rows.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        public ItemViewHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.title);
        }
    }

    /**
     * Holds one application row; the whole row opens the application detail, and agreeBtn accepts
     * the request.
     */
    public class ApplyJoinViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tips;
        private TextView name;
        private SimpleDraweeView icon;
        private TextView agreeBtn;
        public ApplyJoinViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            tips = (TextView) itemView.findViewById(R.id.tips);
            agreeBtn=(TextView)itemView.findViewById(R.id.iv_aggree_btn);
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView type;
        private TextView name;
        private SimpleDraweeView icon;
        public DeviceViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            type=(ImageView)itemView.findViewById(R.id.type);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView name;
        private SimpleDraweeView icon;
        public MemberViewHolder(View itemView) {
             super(itemView);
            view = itemView;
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    public class MemberInviteViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView name;
        private TextView tips;
        private SimpleDraweeView icon;
        public MemberInviteViewHolder(View itemView) {
             super(itemView);
            view = itemView;
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            tips = (TextView) itemView.findViewById(R.id.tips);
        }
    }

    /**
     * Hands the accepted request to the presenter; no list update happens here.
     */
    public void agreeJoinFamily(NoticeTcpMessage noticemessage){
        getPresenter().agreeJoinFamily(noticemessage);
    }

    /**
     * Opens the detail screen with the request passed as the "apply" extra.
     */
    public void go2JoinFamilyDetailInfo(NoticeTcpMessage noticemessage){
        Intent intent =new Intent();
        intent.setClass(getActivity(), JoinFamilyApplyDetailActivity.class);
        intent.putExtra("apply",noticemessage);
        startActivity(intent);
    }
    @Override
    public void onResume(){
        // Applications are reloaded each time the fragment resumes, and through showApplys the
        // family is reloaded too, so on first display this repeats the load started in onCreate.
        getPresenter().getApplys();
        super.onResume();
    }

}
