/*
 * Shows a two-page list of role portraits and returns the one the user picks to the host activity.
 * Once the activity exists, setup asks the presenter for the portrait package. setRoleList then
 * splits the result by level, gives the first-level list to the adapter and calls refreshView to
 * mark the starting selection. Tapping the footer's other row swaps the adapter to second-level
 * items, the back arrow swaps back, and the custom row opens CustomRoleActivity for a result.
 * Every list tap, and every custom result that carries a portrait, ends in back(), which returns
 * the chosen portrait and finishes the activity.
 */
package com.evrovan.teemo.r1.business.inital.role.roleselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.business.inital.role.customrole.CustomRoleActivity;
import com.evrovan.teemo.r1.business.inital.role.roleselect.adapter.RolePortaitAdapter;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择角色
 *
 */
@NBSInstrumented
public class RoleSelectFragment extends BaseFragment implements RoleSelectContract.View, View.OnClickListener {

    private static final String TAG = RoleSelectFragment.class.getSimpleName();
    @Nullable
    private ImageView iv_nav_leftBtn;
    @Nullable
    private TextView tv_nav_title;
    @Nullable
    private ListView listView;
    @Nullable
    private View footerView;
    private RelativeLayout other_role_layout, other_custom_role_layout;
    private ImageView iv_otherrole_selected, iv_customrole_selected;
    private TextView tv_otherRoleTitle, tv_customRoleTitle, tv_otherroleName, tv_customroleName;
    private SimpleDraweeView iv_otherroleIcon, iv_customroleIcon;

    /**
     * Current selection, seeded from the fragment arguments and then overwritten by list taps or a
     * custom-role result; portraitId and role_name decide which row refreshView marks as chosen.
     */
    private String portraitId, role_name, deviceId, portraitUrl;

    /**
     * Request code that onActivityResult matches to recognise the result of CustomRoleActivity.
     */
    private final int REQUESTCODE_OTHER_CUSTOM_ROLE = 201;//跳转到自定义角色
    private int fromWhere = 0;

    private RolePortaitAdapter roleAdapter;
    /**
     * Full list from the last non-empty server response; the two level lists and
     * getHeadPortraitLevel are all derived from it.
     */
    private List<PortraitPackageBean.Portraits> allPortrait = new ArrayList<>();
    private List<PortraitPackageBean.Portraits> portrait_level1 = new ArrayList<>();
    private List<PortraitPackageBean.Portraits> portrait_level2 = new ArrayList<>();
    /**
     * Portrait handed back to the host by back(); stays null until a list tap or a custom result
     * sets it.
     */
    private PortraitPackageBean.Portraits portrait;

    /**
     * Kind of portrait currently selected: 1 first-level, 2 second-level, 3 custom, the same codes
     * getHeadPortraitLevel returns.
     */
    private int currentRoleLevel = 0; //判断当前的角色级别
    /**
     * Which list the adapter shows: 1 for first-level items with the footer rows, 2 for
     * second-level items; only refreshView sets it.
     */
    private int currentPage = 1; //判断当前页面（一级或者二级）的页面

    private int packageId;
    private int title;

    /**
     * The presenter is created here, before any view exists, but the request that calls back into
     * setRoleList is sent only from setupView, so the callback finds the views already bound.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new RoleSelectPresenter(this);
        getPresenter().subscribe();
        initData();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_roleselect, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // setupView runs here because it needs the views from onCreateView and a non-null
        // getActivity for the stubs.
        super.onActivityCreated(bundle);
        setupView();
    }

    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromWhere = bundle.getInt("FromWhere");
            portraitId = bundle.getString("PortraitId");
            role_name = bundle.getString("role_name");
            deviceId = bundle.getString("timoId");
            portraitUrl = bundle.getString("PortraitUrl");
            // Without a packageId argument, package 2 is requested; FromWhere and timoId are only
            // forwarded to CustomRoleActivity.
            packageId = bundle.getInt("packageId", 2);
            title = bundle.getInt("title");
        }

    }

    public void initView(android.view.View view) {
        iv_nav_leftBtn = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        tv_nav_title = (TextView) view.findViewById(R.id.activity_base_title_tv);
        listView = (ListView) view.findViewById(R.id.lv_role);
        // The footer is inflated without a parent and attached to the list later by refreshView,
        // so its rows can be looked up now but are not on screen yet.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_roleselect, null);
        footerView.setVisibility(android.view.View.VISIBLE);
        other_role_layout = (RelativeLayout) footerView.findViewById(R.id.other_role_layout);
        iv_otherrole_selected = (ImageView) footerView.findViewById(R.id.iv_selected);
        iv_otherroleIcon = (SimpleDraweeView) footerView.findViewById(R.id.headpic);
        tv_otherRoleTitle = (TextView) footerView.findViewById(R.id.tv_other_role_title);
        tv_otherroleName = (TextView) footerView.findViewById(R.id.tv_role);
        other_custom_role_layout = (RelativeLayout) footerView.findViewById(R.id.other_custom_role_layout);
        iv_customrole_selected = (ImageView) footerView.findViewById(R.id.iv_custom_selected);
        iv_customroleIcon = (SimpleDraweeView) footerView.findViewById(R.id.custom_headpic);
        tv_customRoleTitle = (TextView) footerView.findViewById(R.id.tv_other_custom_role_title);
        tv_customroleName = (TextView) footerView.findViewById(R.id.tv_custom_role);
    }

    public void setupView() {
        tv_nav_title.setText(R.string.inital_user_txt3);
        iv_nav_leftBtn.setOnClickListener(this);

        tv_otherRoleTitle.setText("其他称呼");
        tv_customRoleTitle.setText("自定义称呼");
        // The header stub shifts every adapter row down by one list position, which is why the
        // click handler subtracts 1; both stubs are added before refreshView calls setAdapter.
        listView.addFooterView(new ViewStub(getActivity()));
        listView.addHeaderView(new ViewStub(getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // On page 2 the picked second-level item fills the footer's other row; if the
                // second-level list is null or empty, neither branch runs and back() returns
                // whatever portrait was already set.
                if (currentPage == 2 && portrait_level2 != null && portrait_level2.size() > 0) {
                    roleAdapter.setChoiceNum(-1);
                    // Example: tapping the first item gives position 1, because position 0 is the
                    // header stub, so index is 0.
                    int index = position - 1;
                    role_name = portrait_level2.get(index).tag;
                    portrait = portrait_level2.get(index);
                    portraitId = portrait_level2.get(index).id;
                    tv_otherroleName.setText(role_name);
                    iv_otherrole_selected.setImageResource(R.drawable.choice_icon_yes);
                    SimpleDraweeViewUtils.show(iv_otherroleIcon, portrait_level2.get(index).url);

                } else if (currentPage == 1) {
                    int index = position - 1;
                    // On page 1 the adapter gets the tapped index and the other row is cleared,
                    // because a first-level pick replaces any second-level one.
                    roleAdapter.setChoiceNum(index);
                    role_name = portrait_level1.get(index).tag;
                    portrait = portrait_level1.get(index);
                    portraitId = portrait_level1.get(index).id;

                    iv_otherrole_selected.setImageResource(R.drawable.choice_icon_no);
                    tv_otherroleName.setText("");
                }
                // Any list pick also resets the custom row to its unselected look.
                iv_customroleIcon.setImageResource(R.drawable.defaultavatar);
                iv_customrole_selected.setImageResource(R.drawable.choice_icon_no);
                tv_customRoleTitle.setText("自定义称呼");
                // Every tap ends the screen: back() sends the chosen portrait and finishes the
                // host activity.
                back();
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        other_role_layout.setVisibility(android.view.View.VISIBLE);
        other_role_layout.setOnClickListener(this);
        other_custom_role_layout.setOnClickListener(this);
        // Starts the fetch; the result arrives asynchronously through setRoleList.
        getHeadPortrait();
    }

    private void getHeadPortrait() {
        // Always asks for version 0 of the package.
        getPresenter().getRolePortraits(packageId, 0);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Holds the concrete presenter type; getPresenter exposes it through the contract interface.
     */
    private RoleSelectPresenter mPresenter;

    @Override
    public RoleSelectContract.Presenter getPresenter() {
        return mPresenter;
    }


    /**
     * Filters by exact level into a new list, which is empty for null or empty input and never
     * null, so callers can call size() on it directly.
     */
    public static List<PortraitPackageBean.Portraits> getRolePortriatLevel(List
                                                                                   <PortraitPackageBean.Portraits> roleList, int type) {
        List<PortraitPackageBean.Portraits> result = new ArrayList<>();
        if (roleList != null && roleList.size() > 0) {
            for (PortraitPackageBean.Portraits p : roleList) {
                if (p.level == type) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    @Override
    public void setRoleList(List<PortraitPackageBean.Portraits> portraitsList) {
        // A null or empty response keeps the previous data: allPortrait is replaced only when the
        // new list has items, and each level list only when its filter result is non-empty.
        if (portraitsList != null && portraitsList.size() > 0) {
            allPortrait.clear();
            allPortrait.addAll(portraitsList);
        }

        List<PortraitPackageBean.Portraits> level1 = getRolePortriatLevel(allPortrait, 1);
        if (level1 != null && level1.size() > 0) {
            portrait_level1.clear();
            portrait_level1.addAll(level1);
        }

        List<PortraitPackageBean.Portraits> level2 = getRolePortriatLevel(allPortrait, 2);
        if (level2 != null && level2.size() > 0) {
            portrait_level2.clear();
            portrait_level2.addAll(level2);
        }

        // The adapter is created on the first response and reused afterwards, so later responses
        // swap its list instead of rebuilding it.
        if (roleAdapter == null) {
            roleAdapter = new RolePortaitAdapter(getActivity(), portrait_level1, role_name);
        } else {
            roleAdapter.setList(portrait_level1);
            roleAdapter.notifyDataSetChanged();
        }
        // Always lands on page 1, which also attaches the adapter to the list.
        refreshView(1);
    }

    /**
     * Marks the default from role_name alone. A tag match in the first-level list sets level 1 and
     * the adapter choice, then a match in the second-level list sets level 2, so a name present in
     * both ends at 2. With no first-level items it does nothing.
     */
    public void initDefaultPageLevel() {
        if (portrait_level1.size() == 0) {
            return;
        }

        if (StringUtils.isBlank(role_name) == false) {
            //根据roleName设置第一页面的默认选中值
            for (int i = 0; i < portrait_level1.size(); i++) {
                if (portrait_level1.get(i).tag.equals(role_name)) {
                    currentRoleLevel = 1;
                    roleAdapter.setChoiceNum(i);
                    break;
                }
            }
        }

        //根据roleName设置第二页面的默认选中值
        for (int i = 0; i < portrait_level2.size(); i++) {
            if (portrait_level2.get(i).tag.equals(role_name)) {
                currentRoleLevel = 2;
                break;
            }
        }
    }

    @Override
    public void onClick(android.view.View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // On page 2 the back arrow returns to the first-level list instead of leaving the
                // screen.
                if (currentPage == 2) {
                    // The second-level list is dropped here and rebuilt from allPortrait when the
                    // other row is tapped again.
                    portrait_level2 = null;
                    roleAdapter.setChoiceNum(-1);
                    roleAdapter.setList(portrait_level1);
                    refreshView(1);
                } else {
                    back();
                }
                break;
            case R.id.other_role_layout:
                // Setting level 2 first makes refreshView(2) take its highlighting branch instead
                // of returning early.
                currentRoleLevel = 2;
                portrait_level2 = getRolePortriatLevel(allPortrait, 2);
                roleAdapter.setChoiceNum(-1);
                roleAdapter.setList(portrait_level2);
                refreshView(2);
                break;
            case R.id.other_custom_role_layout:
                setOtherCustomRole();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Opens the custom-role editor for a result. The current name, url and id are passed along
     * only when the current selection is already custom (level 3).
     */
    public void setOtherCustomRole() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CustomRoleActivity.class);
        intent.putExtra("timoId", deviceId);
        intent.putExtra("FromWhere", fromWhere);
        if (currentRoleLevel == 3) {
            intent.putExtra("roleName", role_name);
            intent.putExtra("PortraitUrl", portraitUrl);
            intent.putExtra("PortraitId", portraitId);
        }
        // The answer comes back in onActivityResult under REQUESTCODE_OTHER_CUSTOM_ROLE.
        startActivityForResult(intent, REQUESTCODE_OTHER_CUSTOM_ROLE);
    }

    /**
     * * 两个页面，currentPage==1 一级页面 currentPage==2二级==角色页面
     */
    private void refreshView(int pageLevel) {
        // currentPage is updated before any early return, so the click handlers see the new page
        // even when nothing else changes.
        currentPage = pageLevel;
        if (portrait_level1 == null) {
            return;
        }
        if (pageLevel == 1) {
            // Removing before adding keeps exactly one copy of the footer; it is added with
            // isSelectable false, and its rows carry their own click listeners.
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView, null, false);
            // With neither an id nor a name there is nothing to match, so level 1 is assumed.
            // Otherwise getHeadPortraitLevel looks the selection up; for example, an id and name
            // found in no portrait give 3, and the custom row is marked.
            if (StringUtils.isEmpty(portraitId) && StringUtils.isBlank(role_name)) {
                currentRoleLevel = 1;
                LogUtils.d(TAG, "test portrait - portraitId:3");
            } else {
                currentRoleLevel = getHeadPortraitLevel(portraitId, role_name);
                LogUtils.d(TAG, "test portrait - portraitId:" + currentRoleLevel);
            }
            LogUtils.e(TAG, "[refreshView] currentRoleLevel====" + currentRoleLevel);
            //当前为一级页面
            if (currentRoleLevel == 1) {
                // A level-1 selection is shown by matching portraitId against the first-level ids
                // and passing that index to the adapter.
                if (portrait_level1 != null && portrait_level1.size() > 0) {
                    for (int i = 0; i < portrait_level1.size(); i++) {
                        if (portrait_level1.get(i).id.equals(portraitId)) {
                            roleAdapter.setChoiceNum(i);
                            break;
                        }
                    }
                }
            } else if (currentRoleLevel == 2) {
                // A second-level selection is shown in the footer's other row, using the url and
                // name passed in the arguments.
                SimpleDraweeViewUtils.show(iv_otherroleIcon, portraitUrl);
                iv_otherrole_selected.setImageResource(R.drawable.choice_icon_yes);
                iv_otherrole_selected.setVisibility(android.view.View.VISIBLE);
                tv_otherroleName.setText(role_name);
            } else if(currentRoleLevel == 3){
                // A blank url leaves the custom icon as it is; the check mark and title are set
                // either way.
                if(StringUtils.isBlank(portraitUrl) == false){
                    SimpleDraweeViewUtils.show(iv_customroleIcon, portraitUrl);
                }
                iv_customrole_selected.setImageResource(R.drawable.choice_icon_yes);
                tv_customRoleTitle.setText("自定义 - " + role_name);
            }

            // The adapter is attached again each time page 1 is shown.
            listView.setAdapter(roleAdapter);
        } else if (pageLevel == 2) {
            // Page 2 is prepared only when the selection level is 2; otherwise the method returns
            // without touching the list or the footer.
            if (currentRoleLevel == 2) {
                if (portrait_level2 != null && portrait_level2.size() > 0) {
                    for (int i = 0; i < portrait_level2.size(); i++) {
                        if (portrait_level2.get(i).id.equals(portraitId)) {
                            roleAdapter.setChoiceNum(i);
                            break;
                        }
                    }
                }
                // The footer rows are removed on page 2, so only second-level items are listed.
                listView.removeFooterView(footerView);
            } else {
                return;
            }
        }
    }

    /**
     * Returns RESULT_OK with the current portrait under the key Portraits, the same key
     * onActivityResult reads the custom result from, then closes the host activity; portrait may
     * be null if nothing was picked.
     */
    protected void back() {
        Intent intent = new Intent();
        intent.putExtra("Portraits", portrait);
        getActivity().setResult(android.app.Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Returns the level of the first portrait in allPortrait whose id equals headPic or whose tag
     * equals role, so a tag match on an earlier item wins over an id match on a later one. Returns
     * 3 (custom) when nothing matches or the list is empty.
     */
    private int getHeadPortraitLevel(String headPic, String role) {
        int result = 3; //3定制，1一级，2二级
        if (allPortrait != null && allPortrait.size() > 0) {
            for (PortraitPackageBean.Portraits bean : allPortrait) {
                if (bean.id.equals(headPic) || bean.tag.equals(role)) {
                    result = bean.level;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results are ignored and leave the current selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_OTHER_CUSTOM_ROLE:
                    // When a portrait comes back, the custom row is marked, the other row is
                    // cleared and back() forwards the portrait straight to the host, so the screen
                    // closes.
                    portrait = (PortraitPackageBean.Portraits) intent.getSerializableExtra("Portraits");
                    if (portrait != null) {
                        LogUtil.e(TAG, "portrait_id===" + portrait.id + ", portrait_url==" + portrait
                                .url);
                        role_name = portrait.tag;
                        iv_customrole_selected.setImageResource(R.drawable.choice_icon_yes);
                        tv_otherRoleTitle.setText("自定义 - " + portrait.tag);
                        SimpleDraweeViewUtils.show(iv_customroleIcon, portrait.url);

                        iv_otherrole_selected.setImageResource(R.drawable.choice_icon_no);
                        iv_otherroleIcon.setImageResource(R.drawable.defaultavatar);
                        tv_otherroleName.setText("");

                        back();
                    }
                    // The adapter is given -1 whether or not a portrait came back.
                    if (roleAdapter != null) {
                        roleAdapter.setChoiceNum(-1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
