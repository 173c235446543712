/*
 * Shows one family member, with photo, name, role and privilege level, built from the arguments
 * given to newInstance. The user can switch the member between two privilege options, and each
 * change is sent at once through updateProfile. The user can also delete the member after a
 * confirm dialog via FamilyInfoPresenter, whose showDeleteSuccess callback leaves the screen. When
 * R1UserManager reports no permission, the privilege controls are disabled and the delete button
 * is hidden. fromPage decides whether the back arrow finishes the hosting activity or just pops
 * back.
 */
package com.evrovan.teemo.r1.business.home.mine.family;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MemberInfoFragment extends BaseFragment implements FamilyContract.View, View.OnClickListener {
    private View view;
    private String familyId;

    /**
     * Collects the profile-update subscriptions made by updateUserProfile.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    /**
     * The member is stored with putSerializable, so Member must be Serializable. A fromPage of 1
     * makes the back arrow finish the activity, and any other value pops back.
     */
    public static MemberInfoFragment newInstance(String familyId, Member member,int fromPage) {
        MemberInfoFragment fragment = new MemberInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("familyId", familyId);
        bundle.putSerializable("member", member);
        bundle.putInt("fromPage",fromPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, so familyId and mMember are set when
        // setupView runs; a missing fromPage defaults to 0, which means back pops.
        familyId = getArguments().getString("familyId");
        mMember = (Member) getArguments().getSerializable("member");
        fromPage = getArguments().getInt("fromPage",0);
        // This fragment is the presenter's view; here the presenter is used only for deleteMember.
        mPresenter = new FamilyInfoPresenter(this);
    }

    private SimpleDraweeView icon;
    private TextView nickname;
    private TextView role;
    private Button delete;
    private Member mMember;
    private ImageView iv_privilegage_normal;
    private ImageView iv_privilegage_super;
    private RelativeLayout rl_privilege_normal;
    private RelativeLayout rl_privilege_super;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so returning from the back stack reuses the same hierarchy,
        // while setupView still runs each time to rebind data and listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_member_info, null);
            icon = (SimpleDraweeView) view.findViewById(R.id.info_icon);
            nickname = (TextView) view.findViewById(R.id.info_nickname);
            role = (TextView) view.findViewById(R.id.info_role);
            iv_privilegage_normal = (ImageView) view.findViewById(R.id.iv_privilegage_normal);
            iv_privilegage_super = (ImageView) view.findViewById(R.id.iv_privilegage_super);
            rl_privilege_normal = (RelativeLayout) view.findViewById(R.id.rl_privilege_normal);
            rl_privilege_super = (RelativeLayout) view.findViewById(R.id.rl_privilege_super);
            delete = (Button) view.findViewById(R.id.delete);
        }
        setupView();
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setupView() {
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromPage == 1){
                    getActivity().finish();
                }else{
                    getActivity().onBackPressed();
                }
            }
        });
        ((TextView) view.findViewById(R.id.activity_base_title_tv)).setText(R.string.member_info);
        // All four displayed values come from the argument member, so mMember must be non-null.
        icon.setImageURI(mMember.photo_200);
        nickname.setText(mMember.name);
        role.setText(mMember.role_name);
        updatePrivilege(mMember.permission);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The member is deleted only from the dialog's ok button; cancel does nothing.
                CommonDialog.showTwoBtnDialog(getActivity(), "确认删除该成员吗?", "删除", "取消", new CommonDialog.Callback() {
                    @Override
                    public void ok() {
                        mPresenter.deleteMember(familyId, mMember.user_id);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
        // Each icon and its row share this fragment's onClick, which maps both to the same
        // permission string.
        iv_privilegage_normal.setOnClickListener(this);
        iv_privilegage_super.setOnClickListener(this);
        rl_privilege_normal.setOnClickListener(this);
        rl_privilege_super.setOnClickListener(this);
        // Runs last, so for a user without permission the controls bound just above are disabled.
        checkPermission();
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    private FamilyInfoPresenter mPresenter;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void showMembers(String familyId, List<Member> members) {

    }

    @Override
    public void showApplys(List<NoticeTcpMessage> applyList) {

    }

    @Override
    public void showDeleteSuccess() {
        // Leaves the screen once the presenter reports that the server removed the member.
        getActivity().onBackPressed();
    }

    @Override
    public void showDeleteFail() {

    }
    private int fromPage;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_privilege_normal:
            case R.id.iv_privilegage_normal:
                mMember.permission = "2";
                updateUserProfile();
                break;
            case R.id.rl_privilege_super:
            case R.id.iv_privilegage_super:
                mMember.permission = "1,2";
                updateUserProfile();
                break;
        }
    }
    /**
     * Only a non-blank value changes the images: "1,2" turns the super radio on and normal off,
     * and any other value, such as "2", does the reverse.
     */
    public void updatePrivilege(String permission) {
        if (!StringUtils.isBlank(permission)) {
            if (mMember.permission.equals("1,2")) {
                iv_privilegage_super.setImageResource(R.drawable.icon_radio_on);
                iv_privilegage_normal.setImageResource(R.drawable.icon_radio_off);
            } else {
                iv_privilegage_super.setImageResource(R.drawable.icon_radio_off);
                iv_privilegage_normal.setImageResource(R.drawable.icon_radio_on);
            }
        }
    }

    public void updateUserProfile() {
        // Blank fields are left out of the request instead of being sent empty; the token is
        // always included.
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isBlank(mMember.name)) {
            params.put("name", mMember.name);
        }
        if (!StringUtils.isBlank(mMember.photo)) {
            params.put("photo", mMember.photo);
        }
        if (!StringUtils.isBlank(mMember.role_name)) {
            params.put("role_name", mMember.role_name);

        }
        params.put("token", LoginRepository.getInstance().getToken());
        if (!StringUtils.isBlank(mMember.user_id)) {
            params.put("user_id", mMember.user_id);
        }
        if (!StringUtils.isBlank(mMember.permission)) {
            params.put("permission", mMember.permission);
        }
        if (!StringUtils.isBlank(mMember.portrait_id)) {
            params.put("portrait_id", mMember.portrait_id);
        }
        RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
        Subscription subscription = requestService
                .updateProfile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors other than MyHttpException show nothing to the user.
                        if (e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException) e;
                            ViewUtils.showToast(myHttpException.msg);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Any response that reaches onNext, whatever its code, redraws the radios
                        // from mMember.permission.
                        stringHttpResult.getCode();
                        updatePrivilege(mMember.permission);
                    }
                });

        compositeSubscription.add(subscription);
    }

    public void checkPermission() {
        // Checks the current user's permission, not the member's. Without it, the four privilege
        // controls stop taking clicks and the delete button is removed from the layout.
        if (!R1UserManager.getInstance().hasPermission()) {
            iv_privilegage_normal.setEnabled(false);
            iv_privilegage_super.setEnabled(false);
            rl_privilege_normal.setEnabled(false);
            rl_privilege_super.setEnabled(false);
            delete.setVisibility(View.GONE);
        }
    }
}
