/*
 * Drives the first-time profile screen, where the user picks a head picture and types a nickname,
 * then submits both through the presenter. Tapping the picture goes through the presenter back to
 * a bottom dialog offering camera or gallery. The chosen image is passed to Tools.startCrop, and
 * the crop result is read from a fixed file and uploaded; the returned URL is kept in profileUrl
 * for the later save. On a ProfileSuccess event the presenter's bus listener calls jumpActivity,
 * and the fragment's own bus subscription, created with the instance, also navigates. The back
 * arrow asks for confirmation, then logs out and returns to the login screen with a cleared task.
 */
package com.evrovan.teemo.r1.business.inital.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ProfileSuccess;
import com.evrovan.teemo.r1.business.inital.adddevice.AddDeviceActivity;
import com.evrovan.teemo.r1.business.inital.invitecode.InviteCodeActivity;
import com.evrovan.teemo.r1.business.inital.login.LoginActivity;
import com.evrovan.teemo.r1.custom.cropImage.Tools;
import com.evrovan.teemo.r1.custom.dialog.CommonDialog;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class InitProfileFragment extends BaseFragment implements InitProfileContract.View, View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; code 2
     * is treated there as the crop result.
     */
    private static final int GALLERY_REQUEST_CODE = 0;//相册标志
    private static final int CAMERA_REQUEST_CODE = 1;//相机标志
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Camera output file name under the external storage root; the capture intent writes here and
     * the camera result branch crops from the same path.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    private InitProfilePresenter mPresenter;
    private ImageView iv_nav_leftBtn;
    private Button btn_next;
    private TextView tv_nav_title;
    private SimpleDraweeView headpic;
    private RelativeLayout rl_main;
    private EditText nnedit;
    private TextView et_role;
    private String nickname;
    private ProgressBar uploadProgressbar;
    /**
     * Head picture URL sent with the nickname on submit; it starts from the arguments or cached
     * third-party login data and is replaced by the URL returned after each upload.
     */
    private String profileUrl;

    /**
     * Local file shown in the head picture after an upload succeeds; it is set only when a crop
     * result arrives.
     */
    private File localProfileFile;
    private PopupWindow mPopupWindow;
    /**
     * Chooses what jumpActivity does after a profile save; it is read from the JumpType argument
     * and defaults to 0.
     */
    private int jumpType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the presenter subscribes, so nickname and profileUrl are ready
        // when setupView runs later in onActivityCreated.
        initData();
        mPresenter = new InitProfilePresenter(this);
        mPresenter.subscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_init_profile, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    public void initData() {
        // The fragment must have been given arguments; a null bundle makes the next line throw.
        Bundle bundle = getArguments();
        nickname = bundle.getString("uniqname");
        profileUrl = bundle.getString("headicon");
        bundle.getString("mid_avatar");
        jumpType = bundle.getInt("JumpType", 0);
        restoreThirdPartInfo();
    }

    public void restoreThirdPartInfo() {
        int lastLoginType = CacheVariableUtils.getInstance().getLastLoginType();
        // Blank values are filled from the cache only when the last login type is nonzero. For
        // example, an empty uniqname argument becomes the cached third-party name, while a
        // non-blank argument is kept.
        if (lastLoginType != 0) {
            if (StringUtils.isBlank(nickname)) {
                nickname = CacheVariableUtils.getInstance().getThirdPartLoginName();
            }
            if (StringUtils.isBlank(profileUrl)) {
                profileUrl = CacheVariableUtils.getInstance().getThirdPartLoginProfile();
            }
        }
    }

    public void initView(View view) {
        iv_nav_leftBtn = (ImageView) view.findViewById(R.id.activity_base_title_left_iv);
        tv_nav_title = (TextView) view.findViewById(R.id.activity_base_title_tv);

        headpic = (SimpleDraweeView) view.findViewById(R.id.headpic);
        nnedit = (EditText) view.findViewById(R.id.nickname);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        uploadProgressbar = (ProgressBar) view.findViewById(R.id.upload_progressbar);
        nnedit.setFocusableInTouchMode(true);
        et_role = (TextView) view.findViewById(R.id.relname);
        // TYPE_NULL keeps the soft keyboard from editing the role field.
        et_role.setInputType(InputType.TYPE_NULL);
        // The relationship and phone rows are hidden on this screen.
        View tipLayout = view.findViewById(R.id.relationshiplayout);
        tipLayout.setVisibility(View.GONE);

        View rl_phone = view.findViewById(R.id.rl_phone);
        rl_phone.setVisibility(View.GONE);

        rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
    }

    /**
     * Runs once the view exists: it wires the clicks, loads the head picture only when a URL is
     * present, and fills in the nickname.
     */
    public void setupView() {
        iv_nav_leftBtn.setOnClickListener(this);
        headpic.setOnClickListener(this);
        if(!StringUtils.isBlank(profileUrl)) {
            SimpleDraweeViewUtils.show(headpic, profileUrl);
        }
        btn_next.setOnClickListener(this);
        nnedit.addTextChangedListener(ViewUtils.getNewEditTextListener(nnedit,
                new EditText[]{nnedit}, new TextView[]{btn_next}, null, 6));
        // Keyboard submit mirrors the next button: enter (IME_NULL) or Done sends the current text
        // with profileUrl. Returning true consumes every action, including the ones that are
        // ignored.
        nnedit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    String nickName = nnedit.getEditableText().toString();
                    getPresenter().updateProfile(nickName,profileUrl);
                }
                return true;
            }
        });
        // The text is set after the watcher is attached, so the watcher also sees the initial
        // nickname.
        if (nickname != null) {
            nnedit.setText(nickname);
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public InitProfileContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Subscribed when the instance is constructed, before onCreate, and released in onDestroy. On
     * each ProfileSuccess it opens the invite code screen if an invite is cached and then clears
     * it; otherwise it opens the add-device screen with backLogout set. It runs independently of
     * the presenter's listener, which calls jumpActivity for the same event.
     */
    private Subscription userInfoSubscribetion = RxBus.getDefault().toObservable(ProfileSuccess.class)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ProfileSuccess>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(ProfileSuccess profileSuccess) {
                    if (!StringUtils.isBlank(CacheVariableUtils.getInstance().getInviteInfo())) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), InviteCodeActivity.class);
                        String invite_code = CacheVariableUtils.getInstance().getInviteInfo();
                        intent.putExtra("InvitationCode", invite_code);
                        startActivity(intent);
                        CacheVariableUtils.getInstance().setInviteCode("");   //邀请码使用后清空
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AddDeviceActivity.class);
                        intent.putExtra("backLogout", true);
                        startActivity(intent);
                    }
                }
            });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's composite subscriptions first, then the bus subscription created
        // at construction.
        getPresenter().unsubscribe();
        if (!userInfoSubscribetion.isUnsubscribed())
            userInfoSubscribetion.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.headpic:
                getPresenter().headpicClicked();
                break;
            // Submit reads the nickname live from the field; profileUrl is whatever the last
            // upload or the arguments set.
            case R.id.btn_next: {
                String nickName = nnedit.getEditableText().toString();
                getPresenter().updateProfile(nickName, profileUrl);
                break;
            }

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Back does not leave directly: only the dialog's confirm button triggers logout, and cancel
     * does nothing.
     */
    public void back() {
        CommonDialog.showTwoBtnDialog(getActivity(), "确定退出登录吗?", "确定", "取消", new CommonDialog.Callback() {
            @Override
            public void ok() {
                logout();
            }

            @Override
            public void cancel() {

            }
        });
    }

    public void logout() {
        getPresenter().logout();
    }

    @Override
    public void ShowPicImageDialog() {
        show();
    }

    @Override
    public void showLoadingBar(boolean show) {
        if (show) uploadProgressbar.setVisibility(View.VISIBLE);
        else uploadProgressbar.setVisibility(View.GONE);
    }

    @Override
    public void setUploadImageResult(boolean result, String bkurl) {
        // The result flag is not consulted, so bkurl always replaces profileUrl, and an empty
        // string from the JSON parse clears it. The picture shown is the local cropped file, not
        // the remote URL, and only if that file exists.
        profileUrl = bkurl;
        if (localProfileFile != null && localProfileFile.exists()) {
            Uri uri = Uri.fromFile(localProfileFile);
            SimpleDraweeViewUtils.show(headpic, uri, false);
        }
    }

    /**
     * Called by the presenter on its first ProfileSuccess.
     */
    @Override
    public void jumpActivity() {
        Intent intent = new Intent();
        // Type 0, the default, continues registration: a cached invite leads to
        // InviteCodeActivity, otherwise to AddDeviceActivity. Type 2 only asks UserRepository to
        // refresh user info and starts no activity.
        if (jumpType == 0) {
            /**
             * 如果邀请码不为空，跳转到邀请码界面来完成注册
             */
            if (!StringUtils.isBlank(CacheVariableUtils.getInstance().getInviteInfo())) {
                Intent it = new Intent(getActivity(), InviteCodeActivity.class);
                it.putExtra("InvitationCode", CacheVariableUtils.getInstance().getInviteInfo());
                startActivity(it);
                // Because the invite is cleared after use, a second save goes to the add-device
                // branch.
                CacheVariableUtils.getInstance().setInviteCode("");   //邀请码使用后清空
            } else {
                intent.setClass(getActivity(), AddDeviceActivity.class);
                intent.putExtra("backLogout", true);
                startActivity(intent);
            }
        } else if (jumpType == 1) {

        } else if (jumpType == 2) {
            UserRepository.getInstance().updateUserInfo();
        }

    }

    /**
     * Logs the video call SDK out, then starts LoginActivity with NEW_TASK and CLEAR_TASK so the
     * old back stack is dropped, and finishes the host activity.
     */
    @Override
    public void showLogoutSuccess() {
        R1VideoCallManager.getInstance().logoutSDK();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void showLogoutFailed() {

    }

    /**
     * Any result other than cancel enters the switch, so a result code that is neither OK nor
     * cancelled is still handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 用户取消时不处理返回结果
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case GALLERY_REQUEST_CODE://相册设置
                    // A gallery pick hands the chosen image's Uri straight to the cropper; a null
                    // intent is ignored.
                    if (data != null) {
                        // 得到图片的Uri
                        Uri uri = data.getData();
                        Tools.startCrop(this, uri);
                    }

                    break;
                case CAMERA_REQUEST_CODE://相机设置
                    // The camera wrote to the fixed external file set in show(), so that same path
                    // is cropped. Without a card the user only gets a toast, where duration 1 is
                    // LENGTH_LONG.
                    if (Tools.hasSdcard()) {
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                        Tools.startCrop(this, Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(MyApplication.getInstance(), "未找到存储卡，无法存储照片！", 1).show();
                    }
                    break;
                case RESULT_REQUEST_CODE://裁剪返回
                    // The crop result intent is only checked for null. The image itself is read
                    // from icon.jpg in the app's files directory, built as the parent of
                    // getFilesDir() plus /files/. The presenter hides the loading bar shown here
                    // once the upload ends.
                    if (data != null) {
                        showLoadingBar(true);
                        String pt = MyApplication.getInstance().getFilesDir().getParent().concat("/files/").concat("icon.jpg");
                        localProfileFile = new File(pt);
                        getPresenter().uploadProfle(localProfileFile);
                    }
                    break;
            }
        }
        // super is called for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a full-width dialog anchored to the bottom with camera, gallery and cancel choices;
     * each choice dismisses it.
     */
    private void show() {
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_normal, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Setting the content width to the screen width makes the sheet span the whole display.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
        //拍照
        contentView.findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 激活相机
                Intent intentFromCapture = new Intent("android.media.action.IMAGE_CAPTURE");
                // 判断存储卡是否可用，存储照片文件
                if (Tools.hasSdcard()) {
                    // EXTRA_OUTPUT is set only when a card is present; the capture is still
                    // launched without it.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getActivity(), new File(Environment.getExternalStorageDirectory()
                            + "/", IMAGE_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                bottomDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //相册
        contentView.findViewById(R.id.picture_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 激活系统图库，选择一张图片
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 开启一个带有返回值的Activity，请求码为GALLERY_REQUEST_CODE
                startActivityForResult(intentFromGallery, GALLERY_REQUEST_CODE);
                bottomDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        //取消
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                bottomDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
