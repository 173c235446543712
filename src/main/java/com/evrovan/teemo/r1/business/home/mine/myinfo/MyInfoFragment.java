/*
 * Shows and edits the signed-in member's profile (avatar, nickname, role, phone, permission) and
 * lets the member leave the family. Each edit opens another activity for a result.
 * onActivityResult copies the returned value into the pending fields (mNickName, mPhone,
 * mRoleName, mPortraitId, profileUrl) and calls updateProfile, which sends every non-blank pending
 * field through the presenter. An avatar change goes from camera or gallery to a crop step, then
 * to an upload; the uploaded URL comes back through setUploadImageResult before updateProfile
 * runs. The cached member is overwritten with the pending fields only when the presenter reports
 * success through updateInfoSuccess.
 */
package com.evrovan.teemo.r1.business.home.mine.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo.NickNameActivity;
import com.evrovan.teemo.r1.business.inital.role.roleselect.RoleSelectActivity;
import com.evrovan.teemo.r1.custom.cropImage.Tools;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInfoFragment extends BaseFragment implements MyInfoContract.View, View.OnClickListener{
    /**
     * Request codes tell onActivityResult which launched activity returned, so each value must
     * stay distinct from the others.
     */
    private static final int GALLERY_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int SET_NICKNAME_CODE = 5;
    private static final int REQUESTCODE_OTHER_ROLE = 200;
    private static final int REQUESTCODE_SET_PHONE = 201;
    private static final String TAG = MyInfoFragment.class.getSimpleName();
    /**
     * The camera intent and the CAMERA_REQUEST_CODE branch must both build the same path in the
     * external storage root from this name, or the crop step reads a file the camera never wrote.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private MyInfoPresenter presenter;
    private SimpleDraweeView headpic;
    private TextView nickname, role, phone, myPermission, tv_permision_des;
    /**
     * Holds the cropped image that was sent for upload. It is set in the RESULT_REQUEST_CODE
     * branch and read again in setUploadImageResult to show the new avatar locally.
     */
    private File localProfileFile;
    private String profileUrl;
    private ProgressBar uploadProgressbar;
    private UserInfo mUserInfo;
    /**
     * These are pending values. showUserInfo seeds them from member, onActivityResult edits them,
     * updateProfile sends them, and updateInfoSuccess writes them back into member.
     */
    private String mPermission,mNickName, mPhone, mPortraitId,mRoleName;
    private Button exitFamily;
    private View view;
    /**
     * Stays null until showUserInfo runs. setRoleName, updateProfile and updateInfoSuccess all
     * read its fields, so they depend on user info having loaded first.
     */
    private Member member;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter lives as long as the fragment instance, not the view, and its requests are
        // cleared in onDestroy.
        presenter = new MyInfoPresenter(this);
        presenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView on the same fragment
        // reuses the same layout and widget references instead of inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_info, null);
            headpic = (SimpleDraweeView) view.findViewById(R.id.info_icon);
            nickname = (TextView) view.findViewById(R.id.info_nickname);
            role = (TextView) view.findViewById(R.id.info_role);
            phone = (TextView) view.findViewById(R.id.info_phone);
            myPermission = (TextView) view.findViewById(R.id.tv_mypermission);
            tv_permision_des = (TextView) view.findViewById(R.id.tv_privilege_des);
            exitFamily = (Button) view.findViewById(R.id.exit_family);
            uploadProgressbar = (ProgressBar) view.findViewById(R.id.upload_progressbar);
            ((ImageView) view.findViewById(R.id.activity_base_title_left_iv))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().onBackPressed();
                        }
                    });
        }
        // Both calls run on every onCreateView, so click listeners are set again and user info is
        // reloaded each time the view is created.
        setupView();
        getInfo();
        return view;
    }

    private void setupView() {
        TextView viewById = (TextView) view.findViewById(R.id.activity_base_title_tv);
        viewById.setText(R.string.my_info);

        exitFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String familyId = R1UserManager.getInstance().currentUser.familyId;
                R1UserManager.getInstance().getCurrentFamily();
                List<DeviceBean> deviceBeans = R1UserManager.getInstance().getBindedDevices();
                List<Member> members = R1UserManager.getInstance().getAppUsers();
                // With member loaded and more than one app user, the member goes straight to
                // confirmation. Otherwise, when at least one device is bound, a member with
                // permission is blocked by a one-button dialog, and a member without it goes to
                // confirmation. With no bound devices, confirmation is shown. Example: sole
                // member, one bound device, hasPermission true, so the dialog appears and no
                // request is sent.
                if ( member != null && members != null && members.size() > 1) {
                    quitFamily(familyId);
                }else if (deviceBeans != null && deviceBeans.size() > 0) {
                    boolean havePermisson = R1UserManager.getInstance().hasPermission();
                    if (havePermisson) {
                        CommonDialog.showOneBtnDialog(getActivity(), "必须先解绑R1设备，才能退出家庭!", "知道了", new CommonDialog.Callback() {
                            @Override
                            public void ok() {

                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        return;

                    } else {
                        quitFamily(familyId);
                    }
                }else {
                    quitFamily(familyId);
                }
            }
        });

        headpic.setOnClickListener(this);
        nickname.setOnClickListener(this);
        role.setOnClickListener(this);
        phone.setOnClickListener(this);
    }

    private void quitFamily(final String familyId) {
        CommonDialog.showTwoBtnDialog(getActivity(), "确认要退出家庭吗？","退出","取消", new CommonDialog.Callback() {
            @Override
            public void ok() {
                // The button is disabled before the request so that repeated taps cannot start a
                // second exit. The exitFamily(boolean) callback enables it again.
                exitFamily.setEnabled(false);
                presenter.exitFamily(familyId);
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void getInfo(){
        presenter.getUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
    }

    @Override
    public Activity getHostActivity() {
        return null;
    }

    @Override
    public MyInfoContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void showUserInfo(UserInfo mUserInfo) {


        // The displayed values come from the cached member that matches the logged-in user id,
        // converted to a string, rather than from the UserInfo argument.
        member = R1UserManager.getInstance().findMemberById("" + LoginRepository.getInstance().getUserId());

        mNickName = member.name;
        mPhone = member.phone;
        mPermission = member.permission;
        profileUrl = member.photo;
        mRoleName = member.role_name;
        mPortraitId = member.portrait_id;

        headpic.setImageURI(member.getIconUrl());
        nickname.setText(mNickName);
        role.setText(mRoleName);
        phone.setText(mPhone);

        // Only the exact string "1,2" shows the administrator label; any other non-empty value
        // shows the normal label. An empty or null permission leaves both labels as they were.
        if (!TextUtils.isEmpty(mPermission)) {

            if (mPermission.equals("1,2")) {
                myPermission.setText("管理员权限");
                tv_permision_des.setText(R.string.super_privilege_des);
            }else {
                myPermission.setText("普通权限");
                tv_permision_des.setText(R.string.normal_privilege_des);
            }

        }

    }

    @Override
    public void setUploadImageResult(boolean success, String profileUrl) {
        // A failed upload keeps the previous profileUrl and avatar.
        if (!success) {
            return;
        }
        this.profileUrl = profileUrl;
        // The URL is stored either way, but the local preview and the profile save only happen
        // while the cropped file still exists. If it does not, the new URL waits for the next
        // updateProfile.
        if (localProfileFile != null && localProfileFile.exists()) {
            Uri uri = Uri.fromFile(localProfileFile);
            SimpleDraweeViewUtils.show(headpic, uri, false);
            updateProfile();
        }
    }

    @Override
    public void exitFamily(boolean success) {
        if (success) {
            // The presenter has already posted FamilyExitMessage before calling this.
            Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
            intent.putExtra("backLogout", true);
            // Clearing the task removes this activity stack, so Back from the add-device screen
            // cannot return to the family's profile screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
            exitFamily.setEnabled(true);
        } else {
            exitFamily.setEnabled(true);
        }
    }

    public void showSetProfileDialog() {

        final Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_normal, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The dialog content is stretched to the full screen width and pinned to the bottom, so it
        // behaves as a bottom sheet.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();

        contentView.findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceManager.getInstance().sendPing("myinfoset", "click", "myinfosetavatartake");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output location is set only when external storage is present. Without it,
                // the result branch shows a toast instead of cropping.
                if (Tools.hasSdcard()){
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getActivity(), new File(Environment.getExternalStorageDirectory() + "/", IMAGE_FILE_NAME)));
                }
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                bottomDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.picture_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceManager.getInstance().sendPing("myinfoset", "click", "myinfosetavataralbum");
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
                startActivityForResult(intent, GALLERY_REQUEST_CODE);
                bottomDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                TraceManager.getInstance().sendPing("myinfoset", "click", "myinfosetavatarcancel");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code. The nickname and phone branches
        // also require resultCode 1; the role branch only checks that a portrait extra is present.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case GALLERY_REQUEST_CODE:
                    //如果是直接从相册获取
                    Tools.startCrop(this, data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    //如果是调用相机拍照时
                    if (Tools.hasSdcard()) {
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                        Tools.startCrop(this, Uri.fromFile(tempFile));
                    } else {
                        ViewUtils.showToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    // The presenter hides the bar when the upload ends, whether it succeeds or
                    // fails.
                    showLoadingBar(true);
                    // The path is the parent of the app files directory with "/files/icon.jpg"
                    // appended. Example: filesDir /data/data/pkg/files has parent /data/data/pkg,
                    // which gives /data/data/pkg/files/icon.jpg.
                    String pt = MyApplication.getInstance().getFilesDir().getParent().concat("/files/").concat("icon.jpg");
                    localProfileFile = new File(pt);
                    getPresenter().uploadProfile(localProfileFile);
                    break;
                case SET_NICKNAME_CODE:
                    if (resultCode == 1) {
                        mNickName = data.getStringExtra("nickname");
                        nickname.setText(mNickName);
                        updateProfile();
                    }
                    break;
                case REQUESTCODE_SET_PHONE:
                    if (resultCode == 1) {
                        mPhone = data.getStringExtra("info");
                        phone.setText(mPhone);
                        updateProfile();
                    }
                    break;
                case REQUESTCODE_OTHER_ROLE:
                    // The chosen portrait replaces three pending values at once. Its tag becomes
                    // the role name, its id the portrait id, and its url becomes profileUrl, so
                    // the next save also sends the portrait image as the photo.
                    PortraitPackageBean.Portraits portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
                    if (portrait != null) {
                        mRoleName = portrait.tag;
                        mPortraitId = portrait.id;
                        profileUrl = portrait.url;
                        role.setText(mRoleName);
                        LogUtils.d(TAG, "test portrait - onActivityResult - portrait_id:" + member.portrait_id + "(" + portrait.id + ")");
                        updateProfile();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoadingBar(boolean isShow) {
        if (isShow){
            uploadProgressbar.setVisibility(View.VISIBLE);
        }else {
            uploadProgressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateInfoSuccess() {
        // Every pending field is copied, including ones not edited in this session, so after a
        // successful save the cached member matches what updateProfile last sent.
        member.photo = profileUrl;
        member.role_name = mRoleName;
        member.name = mNickName;
        member.phone = mPhone;
        member.permission = mPermission;
        member.portrait_id = mPortraitId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_icon:
                TraceManager.getInstance().sendPing("myinfoset", "click", "myinfosetavatar");
                showSetProfileDialog();
                break;
            case R.id.info_nickname:
                TraceManager.getInstance().sendPing("myinfoset", "click", "myinfosetnickname");
                setNickname();
                break;
            case R.id.info_role:
                TraceManager.getInstance().sendPing("myinfoset", "click", "myinfosetrolename");
                setRoleName();
                break;
            case R.id.info_phone:
                TraceManager.getInstance().sendPing("myinfoset", "click", "myinfosetphone");
                setPhone();
                break;
        }
    }

    public void setNickname() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), NickNameActivity.class);
        intent.putExtra("nickname", mNickName);
        startActivityForResult(intent, SET_NICKNAME_CODE);
    }

    /**
     * The method returns 2 by default and whenever a baby user exists, and 4 only when an adult
     * user exists and no baby user does. Example: both kinds present gives 2, because the baby
     * check comes first.
     */
    public int getPackageId() {
        int packageId = 2;
        boolean hasBabyUser = R1UserManager.getInstance().hasR1UsedByBabyPeople();
        boolean hasOlderUser = R1UserManager.getInstance().hasR1UsedByAdult();
        if (hasBabyUser) {
            packageId = 2;
        } else if (hasOlderUser) {
            packageId = 4;
        }
        return packageId;
    }

    public void setRoleName() {
        int packageId = getPackageId();
        // The pending role, photo and portrait values are reset from the cached member before the
        // picker opens. Any unsaved role choice is dropped, and the picker starts from the saved
        // state.
        mRoleName = member.role_name;
        profileUrl = member.photo;
        mPortraitId = member.portrait_id;
        Bundle arg = new Bundle();
        arg.putString("role_name", mRoleName);
        arg.putString("PortraitUrl", profileUrl);
        arg.putString("PortraitId", mPortraitId);
        arg.putInt("title", R.string.role_init_title);
        arg.putBoolean("is_show_custom_role", false);
        arg.putInt("packageId", packageId);
        Intent intent = new Intent();
        intent.putExtra("arguments", arg);
        intent.setClass(getActivity(), RoleSelectActivity.class);
        LogUtils.d(TAG, "test portrait- mPortraitId:" + mPortraitId);
        startActivityForResult(intent, REQUESTCODE_OTHER_ROLE);
    }

    public void setPhone() {
        Intent intent = new Intent();
        intent.putExtra("info", mPhone);
        intent.setClass(getActivity(), InputPhoneActivity.class);
        startActivityForResult(intent, REQUESTCODE_SET_PHONE);
    }

    /**
     * Blank pending fields are left out of the request, so a field cannot be cleared through this
     * map. The token is always included. user_id, permission and portrait_id are added only when
     * non-blank.
     */
    public void updateProfile() {
        Map<String, String> objectMap = new HashMap<>();
        if (!StringUtils.isBlank(mNickName)) {
            objectMap.put("name", mNickName);
        }
        if (!StringUtils.isBlank(profileUrl)) {
            objectMap.put("photo", profileUrl);
        }
        if (!StringUtils.isBlank(mRoleName)) {
            objectMap.put("role_name", mRoleName);
        }
        if (!StringUtils.isBlank(mPhone)) {
            objectMap.put("phone", mPhone);
        }

        objectMap.put("token", LoginRepository.getInstance().getToken());
        if (!StringUtils.isBlank(member.user_id)) {
            objectMap.put("user_id", member.user_id);
        }
        if (!StringUtils.isBlank(mPermission)) {
            objectMap.put("permission", mPermission);
        }
        LogUtils.d(TAG, "updateProfile - portrait_id :" + member.portrait_id);
        if (!StringUtils.isBlank(mPortraitId)) {
            objectMap.put("portrait_id", mPortraitId);
        }
        getPresenter().updateUserProfile(objectMap);
    }
}
