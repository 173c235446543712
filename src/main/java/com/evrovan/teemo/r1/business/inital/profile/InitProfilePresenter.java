/*
 * Carries out the profile screen's requests and reports back through the view. Network calls run
 * on the io scheduler and deliver on the main thread. The bus listener, the profile save and the
 * logout are held in one CompositeSubscription that unsubscribe cancels; the image upload is not
 * stored there. subscribe must run before a save, since it is what turns the first ProfileSuccess
 * into a jumpActivity call on the view.
 */
package com.evrovan.teemo.r1.business.inital.profile;

import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.datasource.ProfileInfo;
import com.evrovan.teemo.r1.bean.tcp.data.LogOutAction;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ProfileSuccess;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.UploadService;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.http.HttpParameterBuilder;
import com.evrovan.teemo.r1.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@NBSInstrumented
public class InitProfilePresenter implements InitProfileContract.Presenter {

    private InitProfileContract.View mView;
    private CompositeSubscription compositeSubscription;

    public InitProfilePresenter(InitProfileContract.View view) {
        mView = view;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public InitProfileContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        // take(1) ends this listener after the first ProfileSuccess, so later events do not
        // navigate through this path again.
        Subscription subscription = RxBus.getDefault().toObservable(ProfileSuccess.class)
                .observeOn(AndroidSchedulers.mainThread()).take(1).subscribe(new Subscriber<ProfileSuccess>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ProfileSuccess profileSuccess) {
                        getView().jumpActivity();
                    }
                });

        // Kept in the composite so that unsubscribe can cancel it before the event arrives.
        compositeSubscription.add(subscription);
    }

    @Override
    public void unsubscribe() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public void headpicClicked() {
        getView().ShowPicImageDialog();
    }

    @Override
    public void roleNameClicked() {

    }

    @Override
    public void nickNameClicked() {

    }

    @Override
    public void uploadProfle(File file) {
        UploadService uploadService = HttpManager.getDefaultInstance().createService(UploadService.class);

        // The image is sent as a multipart part named file, and the session token goes as a
        // separate token parameter.
        Map<String,RequestBody> params = HttpParameterBuilder.newBuilder()
                .addParameter("file",file).bulider();

        Map<String, String> map = new HashMap<>();
        map.put("token", LoginRepository.getInstance().getToken());

        uploadService.uploadProfileImage(params,map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    // The loading bar is hidden here, on error and in onNext, so it goes away
                    // however the request ends.
                    @Override
                    public void onCompleted() {
                        getView().showLoadingBar(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showLoadingBar(false);
                    }

                    @Override
                    public void onNext(HttpResult<String> profileUploadObjectHttpResult) {
                        // Only code 200 counts as success, and its data is a JSON string of sized
                        // URLs that getUserIconFromJSONStr reduces to one URL; any other code
                        // shows the server message instead.
                        if (profileUploadObjectHttpResult.getCode() == 200) {
                            String url = getUserIconFromJSONStr(profileUploadObjectHttpResult.getData());
                            getView().setUploadImageResult(true, url);
                            Toast.makeText(MyApplication.getInstance(), "上传头像成功", 1).show();
                        } else {
                            String msg = profileUploadObjectHttpResult.getMessage();
                            Toast.makeText(MyApplication.getInstance(), msg, 1).show();
                        }
                        getView().showLoadingBar(false);
                    }
                });
    }

    @Override
    public void updateProfile(String nickName, String profileUrl) {
        // A blank nickname stops here with a toast, and no request is made.
        if (StringUtils.isBlank(nickName)) {
            Toast.makeText(MyApplication.getInstance(), "请输入昵称", 1).show();
            return;
        }

        HttpManager manager = HttpManager.getDefaultInstance();
        manager.getDefaultService();
        Member member = new Member();
        member.name = nickName;
        member.photo = profileUrl;

        // user_id is the stored numeric id turned into a string; for example, 42 becomes "42".
        member.user_id = ""+LoginRepository.getInstance().getUserId();
        Subscription subscription = ProfileInfo.updateProfile(member);
        // Added to the composite so that unsubscribe cancels a save still in progress.
        compositeSubscription.add(subscription);
    }

    /**
     * Prefers the 200x200 entry, falls back to 100x100, and otherwise returns an empty string; for
     * example, {"100x100":"u1"} gives "u1". Blank input gives an empty string, and malformed JSON
     * prints the exception and also gives an empty string.
     */
    public static String getUserIconFromJSONStr(String photovalue) {
        String imageurl = "";
        try {
            if (!StringUtils.isBlank(photovalue)) {
                JSONObject pts = NBSJSONObjectInstrumentation.init(photovalue);
                if (pts.has("200x200")) {
                    imageurl = pts.getString("200x200");
                } else if (pts.has("100x100")) {
                    imageurl = pts.getString("100x100");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageurl;
    }

    @Override
    public void logout() {

        // On a response, the saved user id is reset to 0 and the token to an empty string before
        // LogOutAction is posted, so listeners to that event see the session already cleared; the
        // view then returns to login. An error only prints the exception and calls
        // showLogoutFailed, leaving the stored session as it was.
        Subscription subscribe = LoginRepository.getInstance().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showLogoutFailed();
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        LoginRepository.getInstance().saveUserId(0L);
                        LoginRepository.getInstance().saveToken("");
                        RxBus.getDefault().post(new LogOutAction());
                        mView.showLogoutSuccess();
                    }
                });
        compositeSubscription.add(subscribe);
    }
}
