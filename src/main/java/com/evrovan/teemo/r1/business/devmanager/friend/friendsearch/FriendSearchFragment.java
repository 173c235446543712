/*
 * Lets the user search for accounts to add as friends of one device. The typed account text goes
 * from the title-bar edit box to FriendSearchPresenter.search, together with the device owner's
 * user id. The presenter answers through showList, showEmpty or showError; showList refills the
 * mFriends list that the inner adapter reads by position and switches from the empty-state page
 * back to the result list. Tapping a result hands it to the hosting FriendSearchActivity, so the
 * fragment must be hosted by that activity. A search starts from either the title-bar search
 * button or the keyboard's action key.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendsearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.FriendSearch;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FriendSearchFragment extends BaseFragment implements FriendSearchContract.View,View.OnClickListener{
    private View view;
    private RecyclerView mList;
    private FriendSearchAdapter mAdapter;
    /**
     * Shared with FriendSearchAdapter, which reads its item count and its rows directly from this
     * list.
     */
    private List<FriendSearch> mFriends;
    private TextView mSearch;
    private DeviceBean mDevice;
    private EditText mEditText;
    private FriendSearchPresenter mPresenter;
    private RelativeLayout rl_empty_page;
    private TextView tv_top_margin;

    public static FriendSearchFragment newInstance(Bundle extras) {
        FriendSearchFragment f = new FriendSearchFragment();
        f.setArguments(extras);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFriends = new ArrayList<>();
        mAdapter = new FriendSearchAdapter();

        mPresenter = new FriendSearchPresenter(this);
        mDevice = (DeviceBean) getArguments().getSerializable("device");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired to the adapter once per fragment instance; later
        // onCreateView calls reuse it and only rerun setupView.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_friend_search, null);
            mSearch = (TextView) view.findViewById(R.id.activity_base_title_right_tv);
            mSearch.setVisibility(View.VISIBLE);
            mSearch.setText(R.string.search);
            rl_empty_page = (RelativeLayout) view.findViewById(R.id.rl_empty);
            tv_top_margin = (TextView) view.findViewById(R.id.tv_top_margin);
            // In this layout the title slot is an EditText, which serves as the search box.
            mEditText = (EditText) view.findViewById(R.id.activity_base_title_tv);
            mList= (RecyclerView) view.findViewById(R.id.list);
            mList.setLayoutManager(new LinearLayoutManager(getActivity()));
            mList.setAdapter(mAdapter);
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
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME search, send or done action, which arrives with a null event, or a
                // hardware Enter key-down starts a search; the matching key-up is ignored.
                // Returning false leaves the event unconsumed, so default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)){
                    closeInputMethod();
                    doSearchFriend();
                }
                return false;
            }
        });
    }


    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public FriendSearchContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showList(List<FriendSearch> bean) {
        // Replaces the contents and then notifies the adapter, so it rebinds every row from the
        // new items.
        mFriends.clear();
        mFriends.addAll(bean);
        mAdapter.notifyDataSetChanged();
        tv_top_margin.setVisibility(View.VISIBLE);
        mList.setVisibility(View.VISIBLE);
        rl_empty_page.setVisibility(View.GONE);

    }

    @Override
    public void showEmpty() {
        // The inverse of showList: it hides the list and its top spacer and shows the empty page.
        // The old items stay in mFriends.
        tv_top_margin.setVisibility(View.GONE);
        mList.setVisibility(View.GONE);
        rl_empty_page.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String message) {
        ViewUtils.showToast(message);
    }



    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().onBackPressed();
                break;
            case R.id.activity_base_title_right_tv:
                closeInputMethod();
                doSearchFriend();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void closeInputMethod(){
        InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private class FriendSearchViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mIcon;
        private TextView mName;
        private View item;
        private ImageView iv_friend_type;

        public FriendSearchViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            mIcon= (SimpleDraweeView) itemView.findViewById(R.id.friend_icon);
            mName= (TextView) itemView.findViewById(R.id.friend_name);
            iv_friend_type = (ImageView) itemView.findViewById(R.id.iv_friend_type);
        }
    }

    private class FriendSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and false gives the row its layout params without
            // attaching it; RecyclerView attaches the row itself.
            return new FriendSearchViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_friend_search,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FriendSearch friendSearch = mFriends.get(position);
            FriendSearchViewHolder vh = (FriendSearchViewHolder) holder;
            vh.mIcon.setImageURI(friendSearch.photo_200);
            vh.mName.setText(friendSearch.name);
            // A new listener is set on each bind, so a recycled row opens the result it now shows.
            // The cast requires FriendSearchActivity as host, and mDevice.user_id is passed along
            // with the result.
            vh.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    ((FriendSearchActivity) getActivity()).showSearchInfo(mDevice.user_id,friendSearch);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // role_type 3 and role_type 1 each get their own badge icon, and any other role hides
            // it. Setting GONE here matters because a recycled row would otherwise keep the
            // previous result's badge.
            if(friendSearch.role_type == 3){
                // 糖猫
                vh.iv_friend_type.setVisibility(View.VISIBLE);
                vh.iv_friend_type.setImageResource(R.drawable.ic_r1);
            }else if(friendSearch.role_type == 1){
                // 手表
                vh.iv_friend_type.setVisibility(View.VISIBLE);
                vh.iv_friend_type.setImageResource(R.drawable.ic_watch);
            }else{
                vh.iv_friend_type.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mFriends.size();
        }
    }

    public void doSearchFriend(){
        // Searches only when StringUtils.isBlank rejects the raw text. The account sent is
        // trimmed, so "  abc " goes out as "abc".
        if(!StringUtils.isBlank(mEditText.getText().toString())){
            String account = mEditText.getText().toString().trim();
            mPresenter.search(mDevice.user_id,account);
        }
    }

}
