/*
 * Shows one device user's pending friend requests and friends in a single RecyclerView, with
 * pending entries first. onCreate reads the DeviceBean and subscribes the presenter to bus events.
 * setupView and onResume request the pending list. showPendingList stores that list and then
 * requests the friend list, so every pending reload also refreshes friends. showFriendList fills
 * the friends and toggles the empty layout. Agreeing to a request goes through the presenter and
 * decrements the cached apply count. A success, or failure code 8002 or 8008, restarts the chain.
 * The adapter reads both lists directly, so each list is updated before notifyDataSetChanged.
 */
package com.evrovan.teemo.r1.business.devmanager.friend;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Friend;
import com.evrovan.teemo.r1.bean.datasource.PendingFriend;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;
import com.evrovan.teemo.r1.business.devmanager.friend.friendapply.FriendApplyActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.friendinfo.FriendInfoActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.friendsearch.FriendSearchActivity;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FriendListFragment extends BaseFragment implements FriendContract.View, View.OnClickListener {

    private static final String TAG = FriendListFragment.class.getSimpleName();
    private FriendListPresenter mPresenter;
    /**
     * Taken from the "device" argument. Its user_id keys every presenter request and the cached
     * apply count, and the whole bean is forwarded to each activity opened from here.
     */
    private DeviceBean mDevice;
    private int mPendingNum;
    /**
     * Both backing lists are shared with the adapter and are cleared and refilled in place, never
     * replaced, so the adapter always reads their current contents.
     */
    private List<Friend> mFriends;
    private List<PendingFriend> mPendingFriends;
    private FriendListAdapter mAdapter;
    private ImageView right;
    private RelativeLayout rl_empty;//内容为空时
    private TextView tv_btn_addFriend;//空页面添加好友按钮
    private RecyclerView mRecyclerView;

    /**
     * The bundle must carry a Serializable DeviceBean under "device", because onCreate casts it
     * without a null check.
     */
    public static FriendListFragment newInstance(Bundle bundle) {
        FriendListFragment friendFragment = new FriendListFragment();
        friendFragment.setArguments(bundle);
        return friendFragment;
    }


    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance;
     * later calls reuse it and only rerun setupView.
     */
    private View view;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, which newInstance guarantees.
        mDevice = (DeviceBean) getArguments().getSerializable("device");
        mFriends = new ArrayList<>();
        mPendingFriends = new ArrayList<>();
        mAdapter = new FriendListAdapter();
        mPresenter = new FriendListPresenter(this);
        // Subscribed here and unsubscribed only in onDestroy, so bus events reach this fragment
        // for its whole lifetime rather than only while its view exists.
        mPresenter.subscribe();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and view lookups happen only on the first call. The title bar's right icon is
        // made visible and used as an add-friend button.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_friend, null);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
            rl_empty = (RelativeLayout) view.findViewById(R.id.rl_empty);
            tv_btn_addFriend = (TextView) view.findViewById(R.id.tv_addfriend_btn);
            right = (ImageView) view.findViewById(R.id.activity_base_title_right_iv);
            right.setVisibility(View.VISIBLE);
            right.setImageResource(R.drawable.selector_icon_add_friend);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(mAdapter);
        }
        // Runs on every call, so listeners are rebound and the pending list is requested each time
        // the view is created.
        setupView();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    private void setupView() {
        ((TextView)view.findViewById(R.id.activity_base_title_tv)).setText(R.string.friend_manager);
        right.setOnClickListener(this);
        tv_btn_addFriend.setOnClickListener(this);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);

        // Starts the load chain; showPendingList later requests the friend list for the same
        // user_id.
        mPresenter.getPendingList(mDevice.user_id);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public FriendContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View v) {
        // The empty-page button and the title's right icon both open FriendSearchActivity with the
        // device, but only the title icon also sends a trace ping.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.tv_addfriend_btn:
                Intent addfriendIntent = new Intent(getActivity(), FriendSearchActivity.class);
                addfriendIntent.putExtra("device", mDevice);
                startActivity(addfriendIntent);
                break;
            case R.id.activity_base_title_right_iv:
                TraceManager.getInstance().sendPing("friends", "click", "friendsadd");
                Intent intent = new Intent(getActivity(), FriendSearchActivity.class);
                intent.putExtra("device", mDevice);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void showFriendList(List<Friend> friendList) {
        mFriends.clear();
        mFriends.addAll(friendList);
        mAdapter.notifyDataSetChanged();

        checkEmpty();
    }

    /**
     * The empty layout is shown only when both lists are empty. For example, 0 pending and 2
     * friends hides the empty layout and shows the list.
     */
    public void checkEmpty() {
        if (mPendingFriends.size() == 0 && mFriends.size() == 0) {
            rl_empty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            rl_empty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showEmpty() {
        mFriends.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String msg) {
        ViewUtils.showToast(msg);
    }

    @Override
    public void showPendingList(List<PendingFriend> friendList) {

        mPendingFriends.clear();
        mPendingFriends.addAll(friendList);
        mAdapter.notifyDataSetChanged();
        mPresenter.getFriendList(mDevice.user_id);
        checkEmpty();

    }

    @Override
    public void handlerSuccess(int value) {
        if (value == 1) {
            ViewUtils.showToast("同意好友请求");
        }
        getPresenter().getPendingList(mDevice.user_id);//刷新申请列表
    }

    @Override
    public void handlerFail(int code, String message) {
        if (code == 8002) {
            getPresenter().getPendingList(mDevice.user_id);//重刷页面
        } else if (code == 8008) {
            getPresenter().getPendingList(mDevice.user_id);//重刷页面
        }
        LogUtils.d(TAG, "处理好友请求失败:" + message);
        ViewUtils.showToast(message);
    }


    @Override
    public void onFriendEvent(FriendApplyEvent friendApplyEvent) {
        if (friendApplyEvent.eventType == 4) {
            getPresenter().getPendingList(mDevice.user_id);
        } else {
            if (friendApplyEvent.userId.equals(mDevice.user_id)) {
                getPresenter().getPendingList(mDevice.user_id);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().getPendingList(mDevice.user_id);
    }

    /**
     * Flattens two lists into one sequence. With p pending and f friends, positions 0 to p-1 are
     * pending requests and p to p+f-1 are friends. For example, with p=2 and f=3, item count is 5
     * and position 3 maps to friend index 1.
     */
    private class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_PENDING = 1;
        private static final int TYPE_FRIEND = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type from getItemViewType selects the request-row layout or the friend-row
            // layout.
            if (viewType == TYPE_PENDING) {
                return new PendingFriendVH(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_apply_friends, parent, false));
            }
            return new FriendsVH(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_friend_member, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position1) {

            if (holder instanceof FriendsVH) {//显示好友
                // Offsets the position by the pending count, matching getItemViewType. For
                // example, position 4 with 2 pending reads mFriends.get(2).
                final Friend friend = mFriends.get(position1 - mPendingFriends.size());
                FriendsVH vh = (FriendsVH) holder;
                // The section header is hidden for every friend except the first, and shown again
                // when a recycled holder is bound to the first friend.
                if (!isShowFriendTitle(friend)) {
                    vh.rl_friends_title.setVisibility(View.GONE);
                } else {
                    vh.rl_friends_title.setVisibility(View.VISIBLE);
                }
                vh.tv_name.setText(friend.name);
                vh.iv_headpic.setImageURI(R1UserManager.getUserIconFromJSONStr(friend.photo));
                vh.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
                        intent.putExtra("device", mDevice);
                        intent.putExtra("friend_id", friend.user_id);
                        getActivity().startActivity(intent);
                    }
                });

                // With no pending entries, the title text is blanked and its height set to the
                // top-margin dimension, so the first friend row is only spaced. Otherwise it shows
                // the friends label at the title height.
                if (mPendingFriends.size() == 0) {
                    vh.tv_friends_title.setText("");
                    ViewGroup.LayoutParams layoutParams = vh.tv_friends_title.getLayoutParams();
                    layoutParams.height = (int)getActivity().getResources().getDimension(R.dimen.tv_friends_list_top_margin);
                } else {
                    vh.tv_friends_title.setText("好友成员");
                    ViewGroup.LayoutParams layoutParams = vh.tv_friends_title.getLayoutParams();
                    layoutParams.height = (int)getActivity().getResources().getDimension(R.dimen.tv_friends_title_height);
                }

                // role_type 3 and 1 each show a badge icon; any other value hides the badge, which
                // also resets a recycled holder.
                if (friend.role_type == 3) {
                    vh.iv_friendtype.setVisibility(View.VISIBLE);
                    vh.iv_friendtype.setImageResource(R.drawable.ic_r1);
                } else if (friend.role_type == 1){
                    vh.iv_friendtype.setVisibility(View.VISIBLE);
                    vh.iv_friendtype.setImageResource(R.drawable.ic_watch);
                }else{
                    vh.iv_friendtype.setVisibility(View.GONE);
                }


            } else {//待添加好友
                // Pending rows come first, so the position indexes mPendingFriends directly.
                final PendingFriend pendingFriend = mPendingFriends.get(position1);
                final PendingFriendVH vh = (PendingFriendVH) holder;

                // Only the first pending entry shows the apply section header, and a recycled
                // holder is reset either way.
                if (!isShowPendingFriendTitile(pendingFriend)) {
                    vh.rl_apply_title.setVisibility(View.GONE);
                } else {
                    vh.rl_apply_title.setVisibility(View.VISIBLE);
                }
                // Tapping the row opens FriendApplyActivity with the device and this pending
                // request.
                vh.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), FriendApplyActivity.class);
                        i.putExtra("device", mDevice);
                        i.putExtra("pendingfriend", pendingFriend);
                        getActivity().startActivity(i);
                    }
                });
                vh.tv_name.setText(pendingFriend.name);
                vh.iv_headpic.setImageURI(pendingFriend.photo_200);
                // Agrees to this row's request directly, without opening the detail screen.
                vh.iv_aggree_btn.setOnClickListener(new View.OnClickListener() {//同意好友请求
                    @Override
                    public void onClick(View v) {
                        agreeFriendRequest(pendingFriend);
                    }
                });
                vh.tv_tips.setText("我是" + pendingFriend.name);

            }
        }

        @Override
        public int getItemViewType(int position) {
            return position < mPendingFriends.size() ? TYPE_PENDING : TYPE_FRIEND;
        }

        @Override
        public int getItemCount() {
            return mFriends.size() + mPendingFriends.size();
        }
    }

    /**
     * Uses indexOf, so the result depends on Friend.equals. An entry not found gives -1, so no
     * header is shown for it.
     */
    public boolean isShowFriendTitle(Friend friend) {
        int index = mFriends.indexOf(friend);
        if (index == 0) {
            return true;
        }
        return false;
    }

    public boolean isShowPendingFriendTitile(PendingFriend pendingFriend) {
        int index = mPendingFriends.indexOf(pendingFriend);
        if (index == 0) {
            return true;
        }
        return false;
    }

    /**
     * Sends value 1 with the request's ids and name, then decrements the cached count immediately,
     * before the request completes. The next pending-list load overwrites that count with the list
     * size.
     */
    public void agreeFriendRequest(PendingFriend friend) {
        getPresenter().handlerFriend(mDevice.user_id, friend.user_id, friend.request_id, 1, friend.name);
        handleRedPoint();
    }

    /**
     * Negative cached values are clamped to 0 before the decrement. So 2 becomes 1, while 0 and -3
     * both become -1.
     */
    public void handleRedPoint() {
        int oldnum = CacheVariableUtils.getInstance().getR1FriendApplyNums(mDevice.user_id);
        if(oldnum < 0){
            oldnum = 0;
        }
        oldnum --;

        CacheVariableUtils.getInstance().setR1FriendApplyNums(mDevice.user_id,oldnum);
    }

    /**
     * Caches the child views of a friend row; each lookup expects its id in adapter_friend_member.
     */
    public class FriendsVH extends RecyclerView.ViewHolder {
        public View view;
        public SimpleDraweeView iv_headpic;
        public TextView tv_name;
        public RelativeLayout rl_friends_title;
        private TextView tv_friends_title;
        public ImageView iv_friendtype;

        public FriendsVH(View itemView) {
            super(itemView);
            view = itemView;
            iv_headpic = (SimpleDraweeView) itemView.findViewById(R.id.iv_headpic);
            tv_friends_title = (TextView) itemView.findViewById(R.id.tv_friends_title);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            rl_friends_title = (RelativeLayout) itemView.findViewById(R.id.rl_friends_title);
            iv_friendtype = (ImageView) itemView.findViewById(R.id.iv_friendtype);
        }
    }

    /**
     * Caches the child views of a pending-request row from adapter_apply_friends, including the
     * agree button and the section header.
     */
    public class PendingFriendVH extends RecyclerView.ViewHolder {

        private View view;
        private TextView iv_aggree_btn;
        private TextView tv_apply_title;
        private RelativeLayout rl_apply_title;
        private SimpleDraweeView iv_headpic;
        private TextView tv_name;
        private TextView tv_tips;

        public PendingFriendVH(View itemView) {
            super(itemView);
            view = itemView;
            tv_apply_title = (TextView) itemView.findViewById(R.id.tv_apply_title);
            iv_headpic = (SimpleDraweeView) itemView.findViewById(R.id.iv_headpic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_tips = (TextView) itemView.findViewById(R.id.tv_tips);
            iv_aggree_btn = (TextView) itemView.findViewById(R.id.iv_aggree_btn);
            rl_apply_title = (RelativeLayout) itemView.findViewById(R.id.rl_apply_title);
        }
    }
}
