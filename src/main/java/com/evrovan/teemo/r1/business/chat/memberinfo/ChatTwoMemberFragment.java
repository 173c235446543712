/*
 * Shows the two members of a one-to-one chat, the partner first and then the current user, in a
 * five-column grid with a full-width footer row below them. The members are looked up once in
 * onCreate from the session passed in the arguments, so the list is fixed before the view exists.
 * The adapter always reports one more item than there are members, and that extra last position
 * becomes the footer. The footer's clear button opens a confirmation dialog, and confirming asks
 * ChatRepository to clear this chat.
 */
package com.evrovan.teemo.r1.business.chat.memberinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.ChatRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar's back button finishes the hosting activity.
 */
@NBSInstrumented
public class ChatTwoMemberFragment extends BaseFragment implements View.OnClickListener {
    /**
     * View types returned by the adapter and read back by the span lookup to size each cell.
     */
    private static final int TYPE_GRID = 1;
    private static final int TYPE_FOOT = 2;
    private RecyclerView mGrid;
    private MemberAdapter mAdapter;

    /**
     * Holds partner and self in that order, and a lookup that returns null is skipped, so the list
     * can have zero, one or two entries.
     */
    private List<Member> members = new ArrayList<>();
    private SessionBean sessionBean;

    /**
     * The bundle must carry a SessionBean under "session", because onCreate casts it and reads its
     * chat_id right away.
     */
    public static ChatTwoMemberFragment newInstance(Bundle bundle) {
        ChatTwoMemberFragment fragment = new ChatTwoMemberFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same SessionBean is kept so the clear dialog can reuse its chat_id later.
        sessionBean = (SessionBean) getArguments().getSerializable("session");

        Member partner = R1UserManager.getInstance().findMemberById(sessionBean.chat_id);
        if (partner != null) {
            members.add(partner);
        }
        // The user id is turned into a string by appending "" so it can go through the same
        // findMemberById lookup as the partner's chat_id.
        Member myself = R1UserManager.getInstance().findMemberById(LoginRepository.getInstance().getUserId() + "");
        if (myself != null) {
            members.add(myself);
        }

        // The adapter is created here, before onCreateView, because the span lookup in
        // onCreateView calls it.
        mAdapter = new MemberAdapter();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_member, null);
        root.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.activity_base_title_tv)).setText(R.string.family_member);
        mGrid = (RecyclerView) root.findViewById(R.id.grid);
        // With 5 columns, members take 1 span each and the footer takes all 5. With two members,
        // positions 0 and 1 share the first row and position 2 fills the next row by itself.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 5);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mAdapter.getItemViewType(position);
                if (type == TYPE_FOOT) {
                    return 5;
                } else {
                    return 1;
                }
            }
        });
        mGrid.setLayoutManager(manager);
        mGrid.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                getActivity().finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private class VH extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private TextView name;

        public VH(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }

    private class FamilyVH extends RecyclerView.ViewHolder {
        private View clear;

        public FamilyVH(View itemView) {
            super(itemView);
            clear = itemView.findViewById(R.id.clear);
        }
    }

    /**
     * Binds positions below members.size() to member cells and the position equal to
     * members.size() to the footer.
     */
    private class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_GRID) {
                return new VH(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_chat_member, parent, false));
            } else {
                return new FamilyVH(LayoutInflater.from(getActivity()).inflate(R.layout.adapter_chat_two_member, parent, false));
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VH) {
                VH realHolder = (VH) holder;
                Member member = members.get(position);
                // Shows role_name when it is set and falls back to the member's name when
                // role_name is null or empty.
                realHolder.name.setText(TextUtils.isEmpty(member.role_name)? member.name : member.role_name);
                realHolder.icon.setImageURI(member.getIconUrl());
            } else {
                FamilyVH realHolder = (FamilyVH) holder;
                // A new listener is attached each time the footer is bound, replacing the previous
                // one.
                realHolder.clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        showClearDialog();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the footer, so even an empty member list gives a single footer row.
            return members == null? 1 : members.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position (index members.size()) is the footer. With two members,
            // position 2 returns TYPE_FOOT.
            if (position == members.size()) {
                return TYPE_FOOT;
            }
            return TYPE_GRID;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every cell each time the fragment resumes. Member names and icons are read
        // again, but the member list itself stays the same.
        mAdapter.notifyDataSetChanged();
    }

    private void showClearDialog() {
        CommonDialog.showDeleteDialog(getActivity(), getString(R.string.clear_chat_toast),
                getString(R.string.cancel), new CommonDialog.Callback() {
                    @Override
                    public void ok() {
                        // Uses the logged-in user's id and the session's chat_id. Cancel does
                        // nothing.
                        ChatRepository.getInstance().clearChat(LoginRepository.getInstance().getUserId(), sessionBean.chat_id);
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }
}
