/*
 * Loads and saves the light filter part of a device config through DeviceConfigRepository. Each
 * request runs on the io scheduler, and its result is delivered on the Android main thread. Every
 * subscription goes into one CompositeSubscription, which unsubscribe() clears when the view is
 * destroyed. A load hands the nested light_filter to the view only when every level is present. A
 * save sends the filter as a JSON string and reports either success with that same filter object
 * or failure with a code and message.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.lightfilter;

import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.utils.ViewUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LightFilterPresenter implements LightFilterContact.Presenter{

    @Override
    public LightFilterContact.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void getLightFilter(String userId) {
        Subscription subscription = DeviceConfigRepository.getInstance().getDeviceConfig(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceConfig>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Load errors are only shown as a toast; a MyHttpException supplies its
                        // own message, otherwise a fixed network-error text is used.
                        int code = -1;
                        String msg = "网络异常";
                        if (e instanceof MyHttpException) {
                            code = ((MyHttpException) e).code;
                            msg = ((MyHttpException) e).msg;
                        }
                        ViewUtils.showToast(msg);
                    }

                    @Override
                    public void onNext(DeviceConfig deviceConfig) {
                        // If the config, its baby_protect_config or its light_filter is null, the
                        // view is left as it was.
                        if (deviceConfig != null &&
                                deviceConfig.baby_protect_config != null &&
                                deviceConfig.baby_protect_config.light_filter != null) {
                            getView().showLightFilter(deviceConfig.baby_protect_config.light_filter);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void updateLightFilter(String userId, final DeviceConfig.Baby_Protect_Config.Light_Filter lightFilter) {
        // Only the light filter part is sent, serialized by DeviceConfig.createLightFilterConfig.
        String configJson = DeviceConfig.createLightFilterConfig(lightFilter);
        Subscription subscription = DeviceConfigRepository.getInstance().setDeviceConfig(userId, configJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        int code = -1;
                        String msg = "网络异常";
                        // Failure goes to the view, which restores its snapshot; the message comes
                        // from MyHttpException when available, otherwise the fixed text.
                        if (e instanceof MyHttpException) {
                            msg = ((MyHttpException) e).msg;
                        }
                        getView().showUpdateFailed(code, msg);
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // Returns the same object that was sent; nothing is read from httpResult.
                        getView().showUpdateSuccess(lightFilter);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    private LightFilterContact.View mView;
    /**
     * One container for all of this presenter's requests, so one clear call cancels both loads and
     * saves.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * The view is held directly for the presenter's lifetime.
     */
    public LightFilterPresenter(LightFilterContact.View view){
        mView = view;
    }

}
