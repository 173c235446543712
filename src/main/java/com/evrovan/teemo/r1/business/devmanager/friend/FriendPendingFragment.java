/*
 * Shows the pending friend requests for the device passed in the "device" argument and lets the
 * user accept or reject each one. onCreate builds the backing list, the adapter and the presenter.
 * onCreateView inflates the layout once and reuses it, then setupView asks the presenter for the
 * list keyed by the device's user_id. The presenter calls back showPendingList, which refills the
 * mFriends list that PendingAdapter reads from. A row's accept or reject button sends the request
 * through the presenter, and handlerSuccess toasts and goes back; destroying the fragment clears
 * the presenter's subscriptions.
 */
package com.evrovan.teemo.r1.business.devmanager.friend;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.PendingFriend;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FriendPendingFragment extends BaseFragment implements FriendContract.PendingView, View.OnClickListener {

    private FriendPendingPresenter mPresenter;
    private DeviceBean mDevice;
    /**
     * Backing list shared with PendingAdapter; it is refilled in place and never replaced, so the
     * adapter always reads the current contents.
     */
    private List<PendingFriend> mFriends;
    private PendingAdapter mAdapter;
    private TextView mText;
    /**
     * Root view cached across onCreateView calls, so finding views and attaching the adapter
     * happen once per fragment instance.
     */
    private View view;
    private RecyclerView mList;

    public FriendPendingFragment() {}

    /**
     * The bundle must hold a serialized DeviceBean under "device", because onCreate reads it and
     * setupView uses its user_id.
     */
    public static Fragment newInstance(Bundle bundle) {
        FriendPendingFragment fragment = new FriendPendingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the presenter is built; every later request is keyed by this device's
        // user_id.
        mDevice = (DeviceBean) getArguments().getSerializable("device");
        mFriends = new ArrayList<>();
        mAdapter = new PendingAdapter();
        mPresenter = new FriendPendingPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // When the view is recreated, for example on returning from the back stack, the cached
        // view is returned instead of being inflated again.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_pending_friend, null);
            mText = view.findViewById(R.id.activity_base_title_tv);
            mList = view.findViewById(R.id.list);
            mList.setLayoutManager(new LinearLayoutManager(getActivity()));
            mList.setAdapter(mAdapter);
        }

        // Runs on every onCreateView, so each time the view is shown the title and back listener
        // are set again and a new list request is sent.
        setupView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any in-flight list or accept/reject request, so their callbacks do not reach this
        // fragment after it is gone.
        mPresenter.unsubscribe();
    }

    private void setupView() {
        mText.setText(R.string.pending_friend);
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        mPresenter.getPendingList(mDevice.user_id);
    }

    @Override
    public void showPendingList(List<PendingFriend> list) {
        // Clearing and refilling the same list keeps the adapter's reference valid;
        // notifyDataSetChanged then redraws every row. An empty result never gets here, because
        // the presenter sends it to showEmpty.
        mFriends.clear();
        mFriends.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void handlerSuccess(int value) {
        // value is the one passed to handlerFriend: the rows send 1 for accept and 0 for reject. A
        // value of 1 shows the accept toast, and any other value shows the reject toast.
        if (value == 1){
            ViewUtils.showToast("已同意请求");
        }else {
            ViewUtils.showToast("已拒绝请求");
        }
        // Leaves the screen after either outcome, so the list is not refreshed here.
        getActivity().onBackPressed();
    }

    @Override
    public void handlerFail(String msg) {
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
    public void onClick(View v) {
        // The enter and exit trace calls bracket the switch, so the click is recorded as one
        // event.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            default:break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Holds a row's views, found once per inflated row, so binding does not search the view tree
     * again.
     */
    private class VH extends RecyclerView.ViewHolder{
        public SimpleDraweeView icon;
        public TextView name;
        public ImageView type;
        public Button agree, reject;
        public VH(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.friend_icon);
            name = itemView.findViewById(R.id.friend_name);
            type = itemView.findViewById(R.id.friend_type);
            agree = itemView.findViewById(R.id.ok);
            reject = itemView.findViewById(R.id.cancel);
        }
    }

    private class PendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_friend_pending, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
            // position indexes mFriends directly; getItemCount returns the size of that same list,
            // which keeps the position in range.
            PendingFriend friend = mFriends.get(position);
            VH holder = (VH) holder2;
            holder.name.setText(friend.name);
            holder.icon.setImageURI(friend.photo_200);
            // Listeners are set again on every bind, so a recycled row acts on the friend it
            // currently shows; accept sends value 1.
            holder.agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    mPresenter.handlerFriend(mDevice.user_id, friend.user_id, friend.request_id, 1, friend.name);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            holder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Reject sends value 0, the same value handlerSuccess later receives.
                    mPresenter.handlerFriend(mDevice.user_id, friend.user_id, friend.request_id, 0, friend.name);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFriends.size();
        }
    }
}
