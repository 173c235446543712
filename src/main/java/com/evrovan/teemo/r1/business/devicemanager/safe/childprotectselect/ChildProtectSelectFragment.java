/*
 * Shows the current family's members as a checklist and saves, after every tap, which of them the
 * device's baby-protect setting covers. The starting selection, the device and its BabyProtect
 * config come from the fragment arguments, which newInstance must supply under the keys read in
 * initData. Each toggle edits selectedMembers, rebuilds protect_babys from it and sends the whole
 * config. The screen updates at once and is rolled back only if the save fails. Pending saves are
 * held in one CompositeSubscription that is ended in onDestroy.
 */
package com.evrovan.teemo.r1.business.devicemanager.safe.childprotectselect;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.business.devicemanager.appstore.DividerItemDecoration;
import com.evrovan.teemo.r1.data.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceBean;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.Member;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@NBSInstrumented
public class ChildProtectSelectFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ChildProtectSelectFragment.class.getSimpleName();

    /**
     * Arguments are read in onCreate, so the bundle must be set here before the fragment is
     * attached.
     */
    public static ChildProtectSelectFragment newInstance(Bundle bundle) {
        ChildProtectSelectFragment fragment = new ChildProtectSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private View view;
    private RecyclerView recyclerView;
    private static final int ResultCode = 1001;
    private List<Member> mMembers = new ArrayList<>();
    /**
     * User ids as strings; these drive the checkboxes, and protect_babys is rebuilt from them on
     * each save.
     */
    private ArrayList<String> selectedMembers = new ArrayList<>();
    private MyRecyclerAdapter myRecyclerAdapter;
    private DeviceBean mDeviceBean;
    private DeviceConfigRepository mDeviceConfigResository = DeviceConfigRepository.getInstance();
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Mutated in place by updateConfig: its protect_babys list is replaced on each save and
     * restored if the save fails.
     */
    private DeviceConfig.BabyProtect mBabyProtect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a re-created view hierarchy reuses it instead
        // of inflating and binding again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_childprotectselect, null);
            initView(view);
            setupView();
        }
        return view;
    }

    public void initData() {
        // There are no null checks here: getArguments() must be non-null and hold all three keys,
        // and a current family must be set, or later isSelected and toggle calls fail.
        mMembers = R1UserManager.getInstance().getCurrentFamily().members;
        selectedMembers = getArguments().getStringArrayList("selectedBabyIds");
        mDeviceBean = (DeviceBean) getArguments().getSerializable("device");
        mBabyProtect = (DeviceConfig.BabyProtect) getArguments().getSerializable("babyprotect");
    }

    public void initView(View view) {
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.activity_base_title_tv)).setText("选择开启儿童保护的设备");
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    public void setupView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        myRecyclerAdapter = new MyRecyclerAdapter();
        recyclerView.setAdapter(myRecyclerAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    }

    @Override
    public void onClick(View v) {
        // The trace-engine enter and exit calls bracket the whole handler and must stay paired
        // around any new cases.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void back() {
        getActivity().finish();
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_childprotectselect, parent, false);
            ChildProtectSelectViewHolder childProtectSelectViewHolder = new ChildProtectSelectViewHolder(view);
            return childProtectSelectViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ChildProtectSelectViewHolder) {
                // Rows map one-to-one to mMembers by position; the listener captures this row's
                // member and holder, so a rebound row toggles its new member.
                final Member member = mMembers.get(position);
                final ChildProtectSelectViewHolder childProtectSelectViewHolder = (ChildProtectSelectViewHolder) holder;
                childProtectSelectViewHolder.tv_name.setText(member.name);
                if (!StringUtils.isBlank(member.getIconUrl())) {
                    SimpleDraweeViewUtils.show(childProtectSelectViewHolder.iv_headpic, member.getIconUrl());
                }
                updateSeletedIcon(childProtectSelectViewHolder.iv_selected, isSelected(member.user_id));
                childProtectSelectViewHolder.iv_selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Toggling removes or adds the id and flips the icon at once, before the
                        // server answers; updateConfig then sends the full new list. For example,
                        // with selection ["5","7"], tapping member 9 gives ["5","7","9"].
                        if (isSelected(member.user_id)) {
                            selectedMembers.remove(member.user_id);
                            updateSeletedIcon(childProtectSelectViewHolder.iv_selected, false);
                        } else {
                            selectedMembers.add(member.user_id);
                            updateSeletedIcon(childProtectSelectViewHolder.iv_selected, true);
                        }
                        updateConfig();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }

        public void updateSeletedIcon(ImageView iconSelected, boolean isSelected) {
            if (isSelected) {
                iconSelected.setImageResource(R.drawable.ic_checkbox_selected);
            } else {
                iconSelected.setImageResource(R.drawable.ic_checkbox_unselect);
            }
        }

        @Override
        public int getItemCount() {
            return mMembers.size();
        }

        public class ChildProtectSelectViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView iv_headpic;
            private TextView tv_name;
            private ImageView iv_selected;

            public ChildProtectSelectViewHolder(View itemView) {
                super(itemView);
                iv_headpic = (SimpleDraweeView) itemView.findViewById(R.id.iv_headpic);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
            }
        }
    }

    /**
     * Linear scan with exact string equality, stopping at the first match; an empty selection
     * returns false.
     */
    public boolean isSelected(String userId) {
        boolean isSelected = false;
        for (int i = 0; i < selectedMembers.size(); i++) {
            String mUserid = selectedMembers.get(i);
            if (mUserid.equals(userId)) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    public void updateConfig() {
        // The old ids are copied before clearing, because the rollback in onError needs them after
        // protect_babys has been rebuilt.
        final List<Long> previousBabys = new ArrayList<>(mBabyProtect.protect_babys);
        mBabyProtect.protect_babys.clear();
        for (int i = 0; i < selectedMembers.size(); i++) {
            // Each selected id must parse as a long; a non-numeric user id throws
            // NumberFormatException here, before any request is sent. Order follows
            // selectedMembers, so ["5","7","9"] becomes [5, 7, 9].
            mBabyProtect.protect_babys.add(Long.valueOf(selectedMembers.get(i)));
        }
        String contents = DeviceConfig.createBabyProtectConfig(mBabyProtect);
        // Saved under the device's user_id; on error the previous selection is restored and the
        // user is told that saving failed.
        Subscription s = mDeviceConfigResository.setDeviceConfig(mDeviceBean.user_id, contents)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mBabyProtect.protect_babys.clear();
                        mBabyProtect.protect_babys.addAll(previousBabys);
                        selectedMembers.clear();
                        // Ids are turned back into strings with String.valueOf, so a previous [5,
                        // 7] becomes ["5","7"], and notifyDataSetChanged redraws every checkbox
                        // from it.
                        for (Long id : previousBabys) {
                            selectedMembers.add(String.valueOf(id));
                        }
                        myRecyclerAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "保存失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                    }
                });
        compositeSubscription.add(s);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ending the composite drops pending saves so their callbacks do not reach this fragment
        // after it is destroyed; any save started later is unsubscribed at once.
        compositeSubscription.unsubscribe();
    }

}
