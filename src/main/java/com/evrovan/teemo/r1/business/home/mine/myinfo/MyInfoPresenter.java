/*
 * Runs the network calls for the profile screen and reports results back to MyInfoContract.View.
 * Each request subscribes on the io scheduler and is observed on the Android main thread, so view
 * callbacks can touch widgets. Each request is also added to one CompositeSubscription, and
 * unsubscribe clears it, which cancels any request still running. Loading the user, uploading an
 * avatar, leaving the family and saving profile fields are separate requests; the fragment chains
 * them itself, for example an upload result followed by a profile save.
 */
package com.evrovan.teemo.r1.business.home.mine.myinfo;

import android.widget.Toast;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.FamilyExitMessage;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.datasource.service.UploadService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.http.HttpParameterBuilder;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyInfoPresenter implements MyInfoContract.Presenter {
    private MyInfoContract.View mView;
    /**
     * Collects every active request so all of them can be cancelled together when the fragment is
     * destroyed.
     */
    private CompositeSubscription compositeSubscription;

    public MyInfoPresenter (MyInfoContract.View view){
        mView = view;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public MyInfoContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes every request added so far but keeps the composite usable, so
        // requests started later are still tracked.
        compositeSubscription.clear();
    }

    @Override
    public void getUserInfo() {
        // Errors are only printed and never reach the view, so the screen keeps whatever it showed
        // before. A null UserInfo is skipped for the same reason.
        Subscription subscription = UserRepository.getInstance().getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        if (userInfo != null){
                            mView.showUserInfo(userInfo);
                        }
                    }
                });
        compositeSubscription.add(subscription);

    }

    @Override
    public void uploadProfile(File profileFile){
        UploadService uploadService = HttpManager.getDefaultInstance().createService(UploadService.class);
        // The image goes as the multipart part named "file", and the token travels in a separate
        // map of plain string parameters.
        Map<String, RequestBody> objectMap = HttpParameterBuilder.newBuilder()
                .addParameter("file",profileFile)
                .bulider();
        Map<String, String > parameters = new HashMap<>();
        parameters.put("token", LoginRepository.getInstance().getToken());
        Subscription subscription = uploadService.uploadProfileImage(objectMap, parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {
                        // The loading bar is hidden in onNext, onError and onCompleted, so it
                        // disappears on every way the request can end. Hiding it twice is harmless
                        // because it only sets GONE again.
                        getView().showLoadingBar(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof MyHttpException){
                            ViewUtils.showToast(((MyHttpException) e).msg);
                        }
                        e.printStackTrace();
                        getView().showLoadingBar(false);
                    }

                    @Override
                    public void onNext(HttpResult<String> profileUploadObjectHttpResult) {
                        // Code 200 hands the returned URL to the view, which then shows the local
                        // file and saves the profile. Any other code only shows the server
                        // message, and the view is never told, so profileUrl stays unchanged.
                        if (profileUploadObjectHttpResult.getCode() == 200) {
                            String url = profileUploadObjectHttpResult.getData();
                            getView().setUploadImageResult(true, url);
                            Toast.makeText(MyApplication.getInstance(), "上传头像成功", Toast.LENGTH_LONG).show();
                        } else {
                            String msg = profileUploadObjectHttpResult.getMessage();
                            Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
                        }
                        getView().showLoadingBar(false);
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void exitFamily(String familyId) {
        Subscription subscription = UserRepository.getInstance().exitFamily(familyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A toast appears only for MyHttpException, but every error calls
                        // exitFamily(false) so the fragment enables its exit button again.
                        if (e instanceof MyHttpException){
                            MyHttpException exception = (MyHttpException) e;
                            String msg = exception.msg;
                            ViewUtils.showToast(msg);
                        }
                        mView.exitFamily(false);
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // The exit message is posted here for every onNext without checking the
                        // result code.
                        RxBus.getDefault().post(new FamilyExitMessage());
                        mView.exitFamily(true);
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void updateUserProfile(Map<String, String> map){
        // The profile save uses the shared default service, while the avatar upload builds a
        // dedicated UploadService.
        RequestService service = HttpManager.getDefaultInstance().getDefaultService();
        Subscription subscription = service.updateProfile(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error calls back nothing on the view. updateInfoSuccess does not run,
                        // so the cached member keeps its old values while the screen already shows
                        // the edited text.
                        if (e instanceof MyHttpException){
                            MyHttpException exception = (MyHttpException) e;
                            ViewUtils.showToast(exception.msg);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // Only code 200 triggers updateInfoSuccess, which writes the edited values
                        // into the cached member. Any other code shows the server message.
                        if (stringHttpResult.getCode() == 200) {
                            getView().updateInfoSuccess();
                        } else {
                            ViewUtils.showToast(stringHttpResult.getMessage());
                        }
                    }
                });
        compositeSubscription.add(subscription);

    }
}
