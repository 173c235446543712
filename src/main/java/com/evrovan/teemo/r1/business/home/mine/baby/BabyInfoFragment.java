/*
 * Shows one member's photo, sex, nickname and birthday, lets the user edit each of them, and sends
 * every change to the server. A click on a row opens a picker activity or dialog, and the result
 * comes back through onActivityResult or the date listener. That result updates both the label and
 * the member, then calls updateProfile, which copies the labels back into member and posts its
 * non-blank fields. A new photo goes from camera or gallery through cropping to an upload, and
 * only a successful upload triggers the profile update. Every request is held in
 * compositeSubscription until onDestroy.
 */
package com.evrovan.teemo.r1.business.home.mine.baby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo.NickNameActivity;
import com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo.TypeSelectActtivity;
import com.evrovan.teemo.r1.custom.cropImage.Tools;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.datasource.service.UploadService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.http.HttpParameterBuilder;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.SimpleDraweeViewUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.evrovan.teemo.r1.view.picker.DatePickerDialog;
import com.evrovan.teemo.r1.view.picker.DateUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@NBSInstrumented
public class BabyInfoFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Root view is cached, so it is inflated only once even if onCreateView runs again; the widget
     * fields below are bound from it at that time.
     */
    private View view;
    private SimpleDraweeView icon;
    private TextView sex;
    private TextView nickname;
    private TextView birthday;
    private ProgressBar uploadProgressbar;
    /**
     * Server-side URL returned by the last successful photo upload; updateProfile copies it into
     * member.photo whenever it is non-blank.
     */
    private String profileUrl;
    /**
     * File sent by uploadProfile and shown as the new icon after a successful upload; it is set
     * only in the RESULT_REQUEST_CODE branch.
     */
    private File localProfileFile;
    /**
     * Working copy of the member, edited in place by every picker and returned to the host
     * activity by the back button.
     */
    private Member member;
    private LinearLayout ll_nickName;
    private LinearLayout ll_birthday;
    private LinearLayout ll_sex;

    /**
     * Collects the upload and profile-update subscriptions so that onDestroy can cancel any
     * request still pending.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Result code the host activity receives from the back button, together with the edited member
     * under the "member" extra.
     */
    public static final int Result_Code = 11;
    private static final int REQUESTCODE_OTHER_ROLE = 200;
    private static final int REQUESTCODE_SET_PHONE = 201;
    /**
     * Request codes 0, 1, 2, 4 and 5 (including TYPE_SEX and SET_NICKNAME_CODE below) must stay
     * distinct, because onActivityResult picks its branch by comparing against each one in turn.
     */
    private static final int GALLERY_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int SET_NICKNAME_CODE = 5;

    /**
     * The member travels in the fragment arguments under "member", and onCreate reads it back from
     * there.
     */
    public  static Fragment newInstance(Member member) {
        BabyInfoFragment fragment = new BabyInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("member", member);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        member = (Member) getArguments().getSerializable("member");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The widgets are looked up only on first inflation, but setupView runs on every call, so
        // labels are refreshed from member and listeners are re-attached each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_baby_info, null);
            icon = (SimpleDraweeView) view.findViewById(R.id.info_icon);
            sex = (TextView) view.findViewById(R.id.info_sex);
            nickname = (TextView) view.findViewById(R.id.info_nickname);
            birthday = (TextView) view.findViewById(R.id.info_birthday);
            uploadProgressbar = (ProgressBar) view.findViewById(R.id.upload_progressbar);
            ll_nickName = (LinearLayout) view.findViewById(R.id.ll_nickName);
            ll_birthday = (LinearLayout) view.findViewById(R.id.ll_birthday);
            ll_sex = (LinearLayout) view.findViewById(R.id.ll_sex);
        }
        setupView();
        return view;
    }

    private void setupView() {
        // The title bar's left icon ends the activity instead of popping the fragment, and it
        // hands back the member object with all edits made so far.
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("member", member);
                getActivity().setResult(Result_Code, intent);
                getActivity().finish();
            }
        });

        TextView title_tv = (TextView) view.findViewById(R.id.activity_base_title_tv);
        title_tv.setText(R.string.baby_info);

        icon.setImageURI(member.photo_200);
        // Gender "1" shows the boy label; any other value shows the girl label.
        if (member.gender.equals("1")) {
            sex.setText(R.string.nanhai);
        }else{
            sex.setText(R.string.nvhai);
        }

        nickname.setText(member.name);
        birthday.setText(member.birthday);
        icon.setOnClickListener(this);
        ll_nickName.setOnClickListener(this);
        ll_birthday.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        // Must run after the listeners are attached, since it may disable the same views so their
        // clicks never reach onClick.
        checkPermission();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result skips every branch. Any other result code, including ones not checked
        // below, still reaches its branch.
        if (resultCode != Activity.RESULT_CANCELED) {

            // 拍照
            if (requestCode == CAMERA_REQUEST_CODE) {
                // The capture was written to IMAGE_FILE_NAME at the external storage root by the
                // camera handler in showSetProfileDialog. The same path is rebuilt here and handed
                // to Tools.startCrop.
                if (Tools.hasSdcard()) {

                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);

                    // 对相册保存的图片进行截图
                    Tools.startCrop(this, Uri.fromFile(tempFile));
                } else {
                    ViewUtils.showToast("未找到存储卡，无法存储照片！");
                }

            } else if (requestCode == GALLERY_REQUEST_CODE) {
                // 从相册中选择图片
                Tools.startCrop(this, data.getData());

            } else if (requestCode == RESULT_REQUEST_CODE) {
                // This branch uploads whatever sits at files/icon.jpg under the application's data
                // directory; it builds that path itself and does not read data.
                showLoadingBar(true);
                // 从剪切图片返回的数据
                String localType = ".jpg";
                String localFileName = "icon";
                String pt = MyApplication.getInstance().getFilesDir().getParent() + "/files/" + localFileName + localType;

                localProfileFile =new File(pt);
                uploadProfile(localProfileFile);
            }

            else if (requestCode == TYPE_SEX) {
                // The picker's "value" extra becomes the label text as-is. Only a value equal to
                // inital_sex_male maps to gender "1"; everything else maps to "0".
                sex.setText(data.getExtras().getString("value"));
                if (getResources().getString(R.string.inital_sex_male).equals(data.getExtras().getString("value"))) {
                    member.gender = "1";
                }else {
                    member.gender = "0";
                }
                updateProfile();
            }

            else if (requestCode == SET_NICKNAME_CODE){
                // Only result code 1 carries a new nickname. Any other non-cancelled result still
                // calls updateProfile with the current values.
                if (resultCode == 1) {
                    String mNickname = data.getStringExtra("nickname");
                    nickname.setText(mNickname);
                    member.name = mNickname;
                }
                updateProfile();
            }
        }
        // The super call runs for every result, whether or not a branch above handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Clicks from disabled views (see checkPermission) never arrive here.
        switch (v.getId()) {
            case R.id.info_icon:
                showSetProfileDialog();
                break;
            case R.id.ll_nickName:
                setNickname();
                break;
            case R.id.ll_sex:
                setSex();
                break;
            case R.id.ll_birthday:
                setBirthday();
                break;
        }
    }

    public void showSetProfileDialog() {
        // Bottom sheet offering camera, gallery or cancel. Each option dismisses the dialog
        // itself, and the photo results return through onActivityResult.
        final Dialog bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_normal, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the content to the full screen width so the sheet spans the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels ;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();

        //打开相机拍照
        contentView.findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //判断存储卡是否可以用，可用进行存储
                if (Tools.hasSdcard()) {
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileUtils.getUriForFile(getActivity(), new File(Environment
                                    .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                }

                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                bottomDialog.dismiss();
            }
        });

        //从照片中选择
        contentView.findViewById(R.id.picture_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection returns the chosen image's URI in
                // data, which the gallery branch passes straight to cropping.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intentFromGallery, GALLERY_REQUEST_CODE);
                bottomDialog.dismiss();
            }
        });


        //取消
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Shared by the camera launch and the camera result branch; both must use this same name for
     * the captured file to be found.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";


    public void setBirthday() {
        // With a blank birthday the dialog opens on this default. Otherwise the stored
        // "yyyy-MM-dd" string is split by DateUtil and read by index as year, month and day.
        String defaultBirthday = "2006-01-01";
        if (!StringUtils.isBlank(member.birthday)){
            defaultBirthday = member.birthday;
        }
        showDateDialog(DateUtil.getDateForString(defaultBirthday));
    }

    private static final int TYPE_SEX = 4;
    public void setSex() {
        Intent setTypeIntent = new Intent( getActivity(), TypeSelectActtivity.class);
        setTypeIntent.putExtra("type", TypeSelectActtivity.mSexType);
        // The current label text is sent as "defaultCheck", so the picker can mark the option now
        // shown.
        setTypeIntent.putExtra("defaultCheck", sex.getText().toString());
        startActivityForResult(setTypeIntent, TYPE_SEX);
    }

    public void setNickname() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), NickNameActivity.class);
        intent.putExtra("nickname", member.name);
        startActivityForResult(intent, SET_NICKNAME_CODE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar takes up no layout space.
     */
    public void showLoadingBar(boolean show) {
        if (show) {
            uploadProgressbar.setVisibility(View.VISIBLE);
        }else {
            uploadProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the file held in localProfileFile as the "file" part, with the login token as a
     * separate parameter. The request runs on the io scheduler and the callbacks run on the main
     * thread.
     */
    public void uploadProfile(File uploadProfile) {
        UploadService uploadService = HttpManager.getDefaultInstance().createService(UploadService.class);
        Map<String, RequestBody> params = HttpParameterBuilder.newBuilder()
                .addParameter("file", localProfileFile)
                .bulider();
        Map<String,String> map = new HashMap<>();
        map.put("token", LoginRepository.getInstance().getToken());

        Subscription subscription = uploadService.uploadProfileImage(params, map).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {
                        showLoadingBar(false);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Only MyHttpException carries a user-facing message; other errors are
                        // just logged. The loading bar is hidden in every case.
                        if (e instanceof MyHttpException) {
                            ViewUtils.showToast(((MyHttpException) e).msg);
                        }

                        e.printStackTrace();
                        showLoadingBar(false);

                    }

                    @Override
                    public void onNext(HttpResult<String> profileUploadObjectHttpResult) {
                        // On code 200 the returned data is the photo URL. The icon then shows the
                        // local file, so no download is needed, and member.photo is set before
                        // updateProfile runs. Any other code shows the server's message as a
                        // toast.
                        if (profileUploadObjectHttpResult.getCode() == 200) {
                            profileUrl = profileUploadObjectHttpResult.getData();

                            if (localProfileFile != null && localProfileFile.exists()) {
                                Uri uri = Uri.fromFile(localProfileFile);
                                SimpleDraweeViewUtils.show(icon, uri, false);
                                //上传成功后，上传用户信息。
                                member.photo = profileUrl;
                                updateProfile();
                            }

                            Toast.makeText(MyApplication.getInstance(), "上传头像成功", Toast.LENGTH_LONG).show();
                        } else {
                            String msg = profileUploadObjectHttpResult.getMessage();
                            Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
                        }
                        showLoadingBar(false);
                    }

                });

        compositeSubscription.add(subscription);
    }

    /**
     * Copies each non-blank label back into member, then posts only the member fields that are
     * non-blank. Token and user_id are always included. The response body is ignored; only
     * failures are reported.
     */
    public void updateProfile() {
        if (!StringUtils.isBlank(profileUrl)){
            member.photo = profileUrl;
        }
        // A blank label leaves the member's existing value in place rather than clearing it.
        if (!StringUtils.isBlank(birthday.getText().toString())) {
            member.birthday = birthday.getText().toString();
        }
        if (!StringUtils.isBlank(sex.getText().toString())) {
            // The label is either the one set in setupView (R.string.nanhai) or the sex picker
            // result (R.string.inital_sex_male), so both resources are matched here.
            String sexText = sex.getText().toString();
            if (getResources().getString(R.string.nanhai).equals(sexText)
                    || getResources().getString(R.string.inital_sex_male).equals(sexText)) {
                member.gender = "1";
            }else {
                member.gender = "0";
            }
        }
        if (!StringUtils.isBlank(nickname.getText().toString())) {
            member.name = nickname.getText().toString();
        }

        Map<String,String>  params = new HashMap<>();
        if (!StringUtils.isBlank(member.birthday)){
            params.put("birthday", member.birthday);
        }
        if (!StringUtils.isBlank(member.gender)){
            params.put("gender", member.gender);
        }

        if (!StringUtils.isBlank(member.name)){
            params.put("name", member.name);
        }
        if (!StringUtils.isBlank(member.photo)){
            params.put("photo", member.photo);
        }
        // Both entries are added unconditionally, so the server always receives them even when
        // every other field is blank.
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("user_id", member.user_id);
        RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
        Subscription subscription = requestService.updateBabyProfile(params).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException)e;
                            ViewUtils.showToast(myHttpException.msg);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                    }
                });

        compositeSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        // Cancels pending upload and update calls so that their callbacks no longer update the
        // views or show toasts.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    private void showDateDialog(List<Integer> date) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getActivity());
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int[] result) {
                        // Pads month and day below 10 with a leading zero. For example, a result
                        // of {2015, 3, 7} becomes "2015-03-07", the same shape setBirthday parses.
                        birthday.setText(result[0] + "-" + (result[1] > 9 ? result[1] : ("0" + result[1])) + "-" + (result[2] > 9 ? result[2] : "0" + (result[2])));
                        // member is updated here as well as in updateProfile, so the date is kept
                        // even if the label were blank.
                        member.birthday = birthday.getText().toString();
                        updateProfile();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).setSelectYear(date.get(0) - 1).setSelectMonth(date.get(1) - 1)
                .setSelectDay(date.get(2) - 1);
        // Today's year, month and day are given as upper limits for the picker.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        DatePickerDialog dateDialog = builder.create();
        dateDialog.show();
    }

    public void checkPermission(){
        // Without permission all four edit targets are disabled, leaving the screen read-only;
        // with permission, nothing changes.
        if (!R1UserManager.getInstance().hasPermission()){
            icon.setEnabled(false);
            ll_nickName.setEnabled(false);
            ll_birthday.setEnabled(false);
            ll_sex.setEnabled(false);
        }

    }

}
