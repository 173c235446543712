package com.evrovan.teemo.r1.business.devmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.business.devmanager.appstore.StoreActivity;
import com.evrovan.teemo.r1.business.devmanager.childsafe.ChildSafeActivity;
import com.evrovan.teemo.r1.business.devmanager.friend.FriendActivity;
import com.evrovan.teemo.r1.business.devmanager.settings.SettingsActivity;
import com.evrovan.teemo.r1.business.home.mine.baby.BabyInfoActivity;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.RedPointUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import java.io.File;

@NBSInstrumented
public class ManagerFragment extends BaseFragment implements View.OnClickListener, ManagerContract.View {

    private static final String TAG = ManagerFragment.class.getSimpleName();

    private SimpleDraweeView iv_backgroud;
    private SimpleDraweeView iv_head_image;

    private DeviceBean mDeviceBean;

    private View view;

    private TextView tv_nar_right;
    private TextView tv_device_label;
    private TextView title;
    private TextView tv_info;

    private UserInfo mUser;

    private ImageView iv_friend_redpoint;
    private TextView iv_appstore_redpoint;

    private String nikeName;
    private String headImageStr = "";
    private Member member;

    private ManagerPresenter mPresenter;
    public static final int SETPROFILE_REQUESTCODE = 101;

    public static ManagerFragment newInstance(Bundle b){
        ManagerFragment fragment = new ManagerFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a "device" DeviceBean argument; without it the dereference on the next lines
        // throws, so always create through newInstance with that key.
        mDeviceBean = (DeviceBean) getArguments().getSerializable("device");
        mPresenter = new ManagerPresenter(this);
        // Subscribed in onCreate and released only in onDestroy, so bus events can reach this
        // fragment while its view is detached.
        mPresenter.subscribe();
        // May be null when the user id is not among known members; refreshInfo then leaves the
        // label and info text unset.
        member = R1UserManager.getInstance().findMemberById(mDeviceBean.user_id);

        if(member != null) {
            if (!StringUtils.isBlank(member.name)) {
                nikeName = member.name;
            } else {
                nikeName = "R1";
            }
            if (!StringUtils.isBlank(member.getIconUrl())) {
                headImageStr = member.getIconUrl();
            }
        }
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so widgets are looked up and sized
        // only once per fragment instance.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_manager, null);
            title = (TextView) view.findViewById(R.id.activity_base_title_tv);
            tv_nar_right = (TextView) view.findViewById(R.id.activity_base_title_right_tv);
            tv_nar_right.setTextColor(getResources().getColor(R.color.color_edit_info));
            tv_nar_right.setText("编辑资料");
            tv_nar_right.setTextSize(16);
            tv_nar_right.setVisibility(android.view.View.VISIBLE);


            tv_device_label = (TextView) view.findViewById(R.id.tv_device_name);
            tv_info = (TextView) view.findViewById(R.id.tv_info);
            iv_head_image = (SimpleDraweeView)view.findViewById(R.id.iv_device_image);

            view.findViewById(R.id.iv_bg).setBackgroundColor(Color.parseColor("#00000000"));
            iv_backgroud = (SimpleDraweeView)view.findViewById(R.id.iv_backgroud);
            iv_friend_redpoint = (ImageView)view.findViewById(R.id.iv_friend_redpoint);
            iv_appstore_redpoint = (TextView) view.findViewById(R.id.iv_appstore_redpoint);
            initHeadBackgroudLayout();
        }
        // Runs on every onCreateView, even when the cached view is reused, so listeners and text
        // are reapplied each time.
        setupView();
        // The result arrives asynchronously and calls showMember, which rebuilds the view a second
        // time.
        mPresenter.getMember(mDeviceBean.user_id);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupView();
    }

    /**
     * Rebinds listeners and refreshes text, red points and background; it is called from
     * onCreateView, onResume, showMember and onActivityResult, so it must stay idempotent.
     */
    private void setupView() {
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(this);
        tv_nar_right.setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        view.findViewById(R.id.iv_child_safe).setOnClickListener(this);
        view.findViewById(R.id.iv_store).setOnClickListener(this);
        view.findViewById(R.id.iv_friend).setOnClickListener(this);
        refreshInfo();
        updateRedPoint();
        setBackGround();
    }

    /**
     * The name falls back to "R1" only when member is non-null but its name is blank; the head
     * image keeps its previous value when the new icon URL is blank.
     */
    public void refreshInfo(){
        if(member != null) {
            if (!StringUtils.isBlank(member.name)) {
                nikeName = member.name;
            } else {
                nikeName = "R1";
            }
            if (!StringUtils.isBlank(member.getIconUrl())) {
                headImageStr = member.getIconUrl();
            }
        }

        if(!StringUtils.isBlank(headImageStr)){
            SimpleDraweeViewUtils.show(iv_head_image, headImageStr);
        }else{
            SimpleDraweeViewUtils.show(iv_head_image, R.drawable.defaultavatar);
        }

        title.setText("管理" + nikeName + "的家");
        // member is checked for null here, but member.birthday and member.gender are used
        // without null checks.
        if (member != null) {
            tv_device_label.setText(member.name);

            // Any gender other than "1" is shown as female, including an empty value.
            String info = "生日:"+member.birthday + " | 性别:" + (member.gender.equals("1") ? "男" : "女");
            tv_info.setText(info);
        }
    }

    public void setBackGround(){
        // One screenshot file per user id; the background is left unchanged when no file exists.
        String filePath = Constants.TeemoHomeScreenShotPath + mDeviceBean.user_id;
        File file = new File(filePath);
        if(file != null && file.exists()){
            Uri uri = Uri.fromFile(file);
            // The blur radius here is 25.
            SimpleDraweeViewUtils.showBlur(iv_backgroud, uri, 25);
        }
    }

    @Override
    public void updateRedPoint() {
        if (RedPointUtils.isShowManger_friend_redPoint(mDeviceBean.user_id)){
            iv_friend_redpoint.setVisibility(android.view.View.VISIBLE);
        }else{
            iv_friend_redpoint.setVisibility(android.view.View.GONE);
        }
        // A count of 0 or less hides the badge; a positive count is shown as its number.
        int updateNum = RedPointUtils.getAppItemUpdateNum(mDeviceBean.user_id);
        if ( updateNum> 0) {
            iv_appstore_redpoint.setText(""+RedPointUtils.getAppItemUpdateNum(mDeviceBean.user_id));
            iv_appstore_redpoint.setVisibility(android.view.View.VISIBLE);
        } else {
            iv_appstore_redpoint.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void onClick(android.view.View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);//统计单击事件
        switch (v.getId()){
            case R.id.activity_base_title_left_iv:
                getActivity().finish();
                break;
            // No listener is set for this id in setupView, so this branch is reached only if
            // something else registers it.
            case R.id.activity_base_title_right_iv:
                Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                intent.putExtra("hideInviteCode", true);
                startActivity(intent);
                break;
            // The title-right text and the head image both open profile editing, which reports
            // back through onActivityResult with SETPROFILE_REQUESTCODE.
            case R.id.activity_base_title_right_tv:
            case R.id.iv_device_image:
                Intent intent4 = new Intent(getActivity(), BabyInfoActivity.class);
                intent4.putExtra("member", R1UserManager.getInstance().findMemberById(mDeviceBean.user_id));
                startActivityForResult(intent4, SETPROFILE_REQUESTCODE);
                break;
            case R.id.iv_store:
                Intent intent2 = new Intent(getActivity(), StoreActivity.class);
                intent2.putExtra("device", mDeviceBean);
                startActivity(intent2);
                break;
            case R.id.iv_child_safe:
                Intent intent3 = new Intent(getActivity(), ChildSafeActivity.class);
                intent3.putExtra("device", mDeviceBean);
                startActivity(intent3);
                break;
            case R.id.iv_friend:
                Intent intent1 = new Intent(getActivity(), FriendActivity.class);
                intent1.putExtra("device", mDeviceBean);
                startActivity(intent1);
                break;
            case R.id.iv_setting:
                Intent intent5 = new Intent(getActivity(), SettingsActivity.class);
                intent5.putExtra("device", mDeviceBean);
                startActivity(intent5);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }



    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public ManagerContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void showMember(Member member) {
        setupView();
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    /**
     * Sizes the background view to the full display size. The params object is changed in place
     * without a requestLayout call, so it relies on this running before the first layout pass.
     */
    public void initHeadBackgroudLayout(){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int width = screenWidth;

        int screenHeight = wm.getDefaultDisplay().getHeight();
        int height = screenHeight;
        ViewGroup.LayoutParams layoutParams = iv_backgroud.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the screen refreshes and user info is re-synced even after
        // a cancel.
        if(requestCode == SETPROFILE_REQUESTCODE){
            Member tmpMember = data != null ? (Member)data.getSerializableExtra("member") : null;
            if(tmpMember != null){
                // Fields are copied into the shared member object instead of replacing it, so
                // other holders of that instance see the edit too.
                member.photo = tmpMember.photo;
                member.name = tmpMember.name;
                member.gender = tmpMember.gender;
                member.birthday = tmpMember.birthday;
            }
            setupView();
            getPresenter().updateUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
