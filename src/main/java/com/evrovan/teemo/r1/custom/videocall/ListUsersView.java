/*
 * Shows call members in a four-column grid of avatar cards, each labelled with the member's
 * display name plus a suffix, and hides the whole view when no members remain. initView must run
 * first, because every mutator ends by calling mAdapter.notifyDataSetChanged. mListUsers is the
 * one list the adapter reads. addAll replaces it, addUser and _addUser append a looked-up member
 * by id, _removeUser drops a match, and updateUser syncs the list with the current call members.
 * Each change refreshes visibility through showSelf and then reloads every row, and a card click
 * is passed to the callback given to setCallback.
 */
package com.evrovan.teemo.r1.custom.videocall;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.videocall.MyILVCallMemberInfo;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.DensityUtils;
import com.evrovan.teemo.r1.utils.ImageUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListUsersView extends RecyclerView {

    private final static String TAG = ListUsersView.class.getSimpleName();
    private String mSuffix = "";
    private GalleryAdapter mAdapter;
    /**
     * The adapter reads this public list directly, so a change made from outside appears only
     * after the next notifyDataSetChanged.
     */
    public List<Member> mListUsers = new ArrayList<>();
    private Context mContext;

    public ListUsersView(Context context) {
        super(context);
        mContext = context;
    }

    public ListUsersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ListUsersView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Always a grid of ColumnNum columns whatever orientation initView gets, so six members fill
     * one row of 4 and a second row of 2.
     */
    private void setLayoutManager() {
        //网格
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, ColumnNum);
        setLayoutManager(gridLayoutManager);
    }

    /**
     * Must be called once before addAll, addUser, removeUser or updateUser, which use mAdapter.
     * The orientation only picks the spacing in MyItemDecoration. The suffix is appended to every
     * displayed name.
     */
    public void initView(int orientation, String suffix) {
        setLayoutManager();
        mSuffix = suffix;
        mAdapter = new GalleryAdapter();
        setAdapter(mAdapter);
        addItemDecoration(new MyItemDecoration(orientation));
    }

    static final int ColumnNum = 4;

    class MyItemDecoration extends RecyclerView.ItemDecoration {

        private int mOrientation = LinearLayoutManager.VERTICAL;

        /**
         * Only LinearLayoutManager.VERTICAL or HORIZONTAL is accepted. Any other value throws
         * IllegalArgumentException, so initView fails before the decoration is added.
         */
        public MyItemDecoration(int orientation) {
            if (orientation != LinearLayoutManager.VERTICAL
                    && orientation != LinearLayoutManager.HORIZONTAL) {
                throw new IllegalArgumentException("请输入正确的参数！");
            }
            mOrientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets are raw pixels. Vertical gives each card 5 above and 10 below, and
            // horizontal gives 35 on the left and right.
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, 5, 0, 10);
            } else {
                outRect.set(35, 0, 35, 0);
            }
        }
    }

    public void setCallback(ContactViewCallBack mContactViewCallBack) {
        this.mContactViewCallBack = mContactViewCallBack;
    }

    public interface ContactViewCallBack {
        void onContactClick(Member contact);
    }

    private ContactViewCallBack mContactViewCallBack;

    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

        @Override
        public GalleryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.include_videocall_user_card, parent, false));
        }

        @Override
        public void onBindViewHolder(final GalleryAdapter.MyViewHolder holder, int position) {

            // A null entry can be in the list when addAll is given one. Such a
            // row is left unbound and shows whatever the recycled holder last held.
            final Member bean = mListUsers.get(position);
            if (bean != null) {
                // The avatar source falls back in order: photo_200, then photo_100, then a header
                // drawn from icon and the show name at 100dp converted to pixels.
                if (!StringUtils.isEmpty(bean.photo_200)) {
                    SimpleDraweeViewUtils.show(holder.sdheader, bean.photo_200);
                } else if (!StringUtils.isEmpty(bean.photo_100)) {
                    SimpleDraweeViewUtils.show(holder.sdheader, bean.photo_100);
                } else {
                    ImageUtils.setHeaderImage(holder.sdheader, bean.icon,
                            bean != null ? bean.getShowName() : "", DensityUtils.dip2px(100.0f));
                }
                final String showName = bean.getShowName();
                holder.txtname.setText(showName + mSuffix);
                // The listener is set again on every bind, so a recycled card reports the member
                // now bound to it. The callback is read at click time, so a later setCallback
                // still takes effect.
                holder.rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        if (mContactViewCallBack != null) {
                            mContactViewCallBack.onContactClick(bean);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return mListUsers.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            SimpleDraweeView sdheader;
            TextView txtname;

            MyViewHolder(View view) {
                super(view);
                rootView = view;
                sdheader = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
                txtname = (TextView) view.findViewById(R.id.tv_user_name);
            }

        }

    }

    /**
     * Replaces the whole list rather than merging. Because ArrayList.addAll throws on a null
     * argument, passing null leaves the list cleared.
     */
    public void addAll(List<Member> listUsers) {
        mListUsers.clear();
        mListUsers.addAll(listUsers);
        showSelf();
        mAdapter.notifyDataSetChanged();
    }

    public void addUser(Member user) {
        // The current user id is turned into a string with "" + before comparing, so the local
        // user's own card is never added by this path.
        if (!("" + R1VideoCallManager.getInstance().getCurrentUserId()).equals(user.user_id)) {
            _addUser(user.user_id);
            showSelf();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void removeUser(String id) {
        LogUtils.i(TAG, "id:" + id);
        _removeUser(id, true);
    }

    /**
     * Removes only the first member whose user_id, as a string, equals id. With notify false the
     * caller can make several removals and refresh once.
     */
    private void _removeUser(String id, boolean notify) {
        LogUtils.i(TAG, "id:" + id);
        Iterator<Member> iterator = mListUsers.iterator();
        while (iterator.hasNext()) {
            Member member = iterator.next();
            if (member != null && id.equals("" + member.user_id)) {
                // The loop breaks right after removing through the list, so the iterator is never
                // advanced after the list changes.
                mListUsers.remove(member);
                LogUtils.i(TAG, "remove b:" + member.name);
                break;
            }
        }
        if (notify) {
            showSelf();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when a member with this user_id is already listed, which keeps repeated calls
     * from adding duplicate cards.
     */
    private void _addUser(String id) {
        LogUtils.i(TAG, "id:" + id);

        boolean inList = false;
        Iterator<Member> iterator = mListUsers.iterator();
        while (iterator.hasNext()) {
            Member member = iterator.next();
            if (id.equals(member.user_id)) {
                inList = true;
                break;
            }
        }
        if (!inList) {
            // The member is looked up by id. A null result is not added.
            Member found = R1UserManager.getInstance().findMemberById(id);
            if (found != null) {
                mListUsers.add(found);
            }
        }
    }

    /**
     * For each call member, camera on means remove and camera off means add. For example, A with
     * camera on and B with camera off leaves A out and B in, if B is found. Listed members absent
     * from the call list are left as they are.
     */
    public void updateUser() {
        List<MyILVCallMemberInfo> tempList = R1VideoCallManager.getInstance().getILVCallMembers();
        if (tempList != null) {
            for (MyILVCallMemberInfo conversation : tempList) {
                if (conversation.isCameraEnable()) {
                    _removeUser(conversation.getId(), false);
                } else {
                    _addUser(conversation.getId());
                }
            }
        }
        showSelf();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Empty means GONE, so the grid takes no layout space until a member is added.
     */
    private void showSelf() {
        if (mListUsers.size() > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

}
