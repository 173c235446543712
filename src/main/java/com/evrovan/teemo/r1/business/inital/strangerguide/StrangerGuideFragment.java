/*
 * Shows a four-page onboarding pager whose pages each play a GIF, and the last page's button sends
 * the user on to the next screen based on login and account state. Page views are built in
 * onCreateView, the ViewPager and indicator are wired in onActivityCreated, and GIFs are started
 * per page from onResume and page-selection callbacks. The four views are inflated once and kept
 * in viewList, which the inner PagerAdapter adds to and removes from the pager.
 */
package com.evrovan.teemo.r1.business.inital.strangerguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.business.inital.profile.InitProfileActivity;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class StrangerGuideFragment extends BaseFragment implements StrangerGuideContract.View,View.OnClickListener,ViewPager.OnPageChangeListener {
    /**
     * Root layout kept from onCreateView so setupView can look up the ViewPager later in
     * onActivityCreated.
     */
    private View view;
    public static final String TAG = StrangerGuideFragment.class.getSimpleName();
    private StrangerGuideContract.Presenter mPresenter;
    private ViewPager mViewPager;
    private MyPageAdapter myPageAdapter;
    private List<View> viewList;
    private CirclePageIndicator mPageIndicator;
    /**
     * One image view per page, held so showPage can load the matching GIF into the page that
     * became visible.
     */
    private SimpleDraweeView gif_1, gif_2, gif_3, gif_4;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // The presenter must exist before onCreateView, since getPresenter returns this field; its
        // subscribe does nothing.
        mPresenter = new StrangerGuidePresenter(this);
        getPresenter().subscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stranger_guide,container,false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initData() {

    }

    public void initView(View view) {
        viewList = new ArrayList<>();
        // 下面四张图片都是用SimpleDraweeView来显示的
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Pages are inflated with no parent so the pager adapter can add them to its container; a
        // view that already had a parent could not be added.
        View guide1View = inflater.inflate(R.layout.fragment_guide, null);
        gif_1 = (SimpleDraweeView) guide1View.findViewById(R.id.iv_guide);
        ((TextView)guide1View.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.guide1_title));
        ((TextView)guide1View.findViewById(R.id.tv_desc)).setText(getResources().getString(R.string.guide1_desc));
        guide1View.findViewById(R.id.tv_btn_begin).setVisibility(View.GONE);
        View guide2View = inflater.inflate(R.layout.fragment_guide, null);
        gif_2 = (SimpleDraweeView) guide2View.findViewById(R.id.iv_guide);
        ((TextView)guide2View.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.guide2_title));
        ((TextView)guide2View.findViewById(R.id.tv_desc)).setText(getResources().getString(R.string.guide2_desc));
        guide2View.findViewById(R.id.tv_btn_begin).setVisibility(View.GONE);
        View guide3View = inflater.inflate(R.layout.fragment_guide, null);
        gif_3 = (SimpleDraweeView) guide3View.findViewById(R.id.iv_guide);
        ((TextView)guide3View.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.guide3_title));
        ((TextView)guide3View.findViewById(R.id.tv_desc)).setText(getResources().getString(R.string.guide3_desc));
        guide3View.findViewById(R.id.tv_btn_begin).setVisibility(View.GONE);
        View guide4View = inflater.inflate(R.layout.fragment_guide, null);
        gif_4 = (SimpleDraweeView) guide4View.findViewById(R.id.iv_guide);
        ((TextView)guide4View.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.guide4_title));
        ((TextView)guide4View.findViewById(R.id.tv_desc)).setText(getResources().getString(R.string.guide4_desc));
        // Only the last page shows the begin button and gets this fragment as its click listener,
        // so jump can only start from page four.
        guide4View.findViewById(R.id.tv_btn_begin).setVisibility(View.VISIBLE);
        guide4View.findViewById(R.id.tv_btn_begin).setOnClickListener(this);
        viewList.add(guide1View);
        viewList.add(guide2View);
        viewList.add(guide3View);
        viewList.add(guide4View);
        // The indicator is found here but bound to the pager only in setupView, after the pager
        // exists.
        mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.teemo_indicator);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the first page's GIF is loaded, whichever page is current.
        showPage(0);
    }

    public void showPage(int position) {
        // Positions 0 to 3 map to the four pages; any other value loads nothing.
        switch (position) {
            case 0:
                SimpleDraweeViewUtils.showGif(gif_1,R.drawable.guide_page1);
                break;
            case 1:
                SimpleDraweeViewUtils.showGif(gif_2, R.drawable.guide_page2);
                break;
            case 2:
                SimpleDraweeViewUtils.showGif(gif_3, R.drawable.guide_page3);
                break;
            case 3:
                SimpleDraweeViewUtils.showGif(gif_4, R.drawable.guide_page4);
                break;
        }
    }

    /**
     * Must run after onCreateView, since it uses both view and mPageIndicator set there.
     */
    public void setupView() {
        mViewPager = (ViewPager) view.findViewById(R.id.guide_viewpager);
        myPageAdapter = new MyPageAdapter();
        mViewPager.setAdapter(myPageAdapter);
        mPageIndicator.setViewPager(mViewPager);
        // Page-selection callbacks are registered on the indicator rather than directly on the
        // ViewPager.
        mPageIndicator.setOnPageChangeListener(this);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onClick(View v) {
        // Click handling is wrapped in matching enter and exit trace calls; the exit call runs for
        // any view id.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_btn_begin:
                jump();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        // Loads the GIF for the page just selected.
        showPage(position);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void jump() {
        // The guide-shown flag is set before any routing, so it is recorded whichever screen
        // follows.
        CacheVariableUtils.getInstance().setGuideViewShown(true);
        // Routing order: blank token goes to login after logging out of the call SDK; else
        // isprofile 0 goes to profile setup; else a stored invite goes to the invite screen; else
        // isBind 0 goes to add-device when familyId is blank and home otherwise; isBind non-zero
        // goes home.
        if (StringUtils.isBlank(LoginRepository.getInstance().getToken())) {
            R1VideoCallManager.getInstance().logoutSDK();
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            if (R1UserManager.getInstance().currentUser.isprofile == 0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), InitProfileActivity.class);
                // JumpType 2 tells InitProfileActivity which flow opened it.
                intent.putExtra("JumpType",2);
                startActivity(intent);
            } else {
                if (!StringUtils.isBlank(CacheVariableUtils.getInstance().getInviteInfo())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), InviteCodeActivity.class);
                    intent.putExtra("InvitationCode",CacheVariableUtils.getInstance().getInviteInfo());
                    startActivity(intent);
                    // The invite code is reset to an empty string after the invite screen has been
                    // started with it.
                    CacheVariableUtils.getInstance().setInviteCode("");
                } else {
                    if (R1UserManager.getInstance().currentUser.isBind == 0) {
                        if (StringUtils.isBlank(R1UserManager.getInstance().currentUser.familyId)) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), AddDeviceActivity.class);
                            // AddDeviceActivity is told through backLogout that pressing back
                            // should log out.
                            intent.putExtra("backLogout",true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), HomeActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        // In this branch nothing is started when there is no host activity, and
                        // only a log line is written.
                        if (getActivity() == null) {
                            LogUtils.e(TAG, "getActivity() was null");
                        }
                        else {
                            LogUtils.e(TAG, "getActivity() was not  null");
                            intent.setClass(getActivity(), HomeActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
        // The host activity is finished after whichever screen was started, so it is no longer on
        // the back stack.
        getActivity().finish();
    }

    /**
     * Serves the fixed views from viewList; the page count is viewList's size, which is four.
     */
    public class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity comparison
            // matches a page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the pre-built view for this position and returns that same view as the page
            // key.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from the pager but keeps it in viewList, so it can be added again
            // when the user swipes back.
            container.removeView(viewList.get(position));

        }

    }

}
