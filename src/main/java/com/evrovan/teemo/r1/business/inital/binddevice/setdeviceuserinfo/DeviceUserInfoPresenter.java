/*
 * Runs the requests for the device-user-info step of binding: uploading a profile image, updating
 * the baby profile and confirming the device binding. Each request is an RxJava call that runs on
 * the IO scheduler, delivers its callbacks on the Android main thread, and reports back through
 * getView(). Every subscription goes into one shared CompositeSubscription, so a single
 * unsubscribe() cancels all requests still in flight. A result code of 200 counts as success: the
 * upload hands the returned URL to the view, and the update and the confirm both move the view to
 * the bind-finish page.
 */
package com.evrovan.teemo.r1.business.inital.binddevice.setdeviceuserinfo;

import android.widget.Toast;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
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

public class DeviceUserInfoPresenter implements DeviceUserInfoContract.Presenter {

    /**
     * The callbacks call this view with no null check, so it must stay usable until a response
     * arrives or until unsubscribe() has run.
     */
    DeviceUserInfoContract.View mView;

    /**
     * Holds every request subscription for unsubscribe(). Once a CompositeSubscription is
     * unsubscribed, RxJava unsubscribes anything added to it later at once, so this presenter
     * cannot start new requests after unsubscribe().
     */
    CompositeSubscription compositeSubscription = new CompositeSubscription();

    public DeviceUserInfoPresenter(DeviceUserInfoContract.View mView) {

        this.mView = mView;
    }

    @Override
    public DeviceUserInfoContract.View getView() {
        return mView;
    }

    /**
     * Nothing is started here; each request begins only when the view calls one of the methods
     * below.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public void uploadProfle(File file) {
        // Uploads go through the dedicated UploadService rather than the default service used by
        // the other two requests.
        UploadService service = HttpManager.getDefaultInstance().createService(UploadService.class);
        // The file is sent as a multipart part named "file", and the builder's map of RequestBody
        // parts is passed straight to the service.
        Map<String, RequestBody> multipartBody = HttpParameterBuilder
                .newBuilder()
                .addParameter("file", file)
                .bulider();
        Map<String, String> headerMap = new HashMap<>();
        // This request carries the login token explicitly in a "token" header, so a logged-in
        // session is needed for the upload to be accepted.
        headerMap.put("token", LoginRepository.getInstance().getToken());
        // Work runs on the IO scheduler and callbacks return on the main thread, which is where
        // the toasts and view calls below must run.
        Subscription s = service.uploadProfileImage(multipartBody, headerMap)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {
                        // The loading bar is cleared on every way the stream can end (completion,
                        // error and each result), so it never stays visible after the request.
                        getView().showLoadingBar(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showLoadingBar(false);
                    }

                    @Override
                    public void onNext(HttpResult<String> profileUploadObjectHttpResult) {
                        // The server reports success in the body code, not the HTTP status. For
                        // example, code 200 with data set to an image URL passes that URL to
                        // setUploadImageResult(true, url). Any other code only toasts the server
                        // message, and the view is not told of the failure.
                        if (profileUploadObjectHttpResult.getCode() == 200) {
                            String url = profileUploadObjectHttpResult.getData();
                            getView().setUploadImageResult(true, url);
                            Toast.makeText(MyApplication.getInstance(), "上传头像成功", Toast.LENGTH_LONG).show();
                        }else{
                            String msg=profileUploadObjectHttpResult.getMessage();
                            Toast.makeText(MyApplication.getInstance(),msg,Toast.LENGTH_LONG).show();
                        }
                        getView().showLoadingBar(false);

                    }

                });
        // Tracked so that unsubscribe() can cancel the upload if the view goes away.
        compositeSubscription.add(s);
    }
    @Override
    public void updateBabyProfile(Map<String, String> detailParams) {
        // The default service is used without an explicit token header, unlike the upload.
        RequestService service= HttpManager.getDefaultInstance().getDefaultService();

        Subscription subscription=service.updateBabyProfile(detailParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    // Set only by a 200 result, so onCompleted shows the success toast only when
                    // an accepted update was received.
                    boolean updated;

                    @Override
                    public void onCompleted() {
                        if (updated) {
                            ViewUtils.showToast("success");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only MyHttpException carries a message for the user. Any other error
                        // ends the request with no feedback.
                        if (e instanceof MyHttpException) {
                            MyHttpException myHttpException=(MyHttpException)e;
                            ViewUtils.showToast(myHttpException.msg);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<String> result) {
                        int code = result.getCode();
                        // Only code 200 moves on to the bind-finish page and allows the success
                        // toast; any other code leaves the user on this page.
                        if (code == 200) {
                            updated = true;
                            getView().jump2BindFinishPage();
                        }
                    }
                });
        compositeSubscription.add(subscription);

    }

    @Override
    public void bindDeviceConfirm(Map<String, String> detailParams) {
        RequestService service= HttpManager.getDefaultInstance().getDefaultService();

        // Follows the same flow as updateBabyProfile but shows no success toast, and any code
        // other than 200 leaves the user on this page with no message.
        Subscription subscription=service.bindDeviceConfirm(detailParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the exception's msg is shown to the user.
                        if (e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException) e;
                            int code = myHttpException.code;
                            String msg = myHttpException.msg;
                            ViewUtils.showToast(msg);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<String> result) {
                        int code = result.getCode();
                        if (code == 200) {
                            getView().jump2BindFinishPage();
                        }
                    }
                });
        compositeSubscription.add(subscription);

    }

}
