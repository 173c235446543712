/*
 * Loads and saves a device's internet time agreement for the time agreement screen.
 * getTimeAgreement fetches the device config for a user id on an IO thread and, back on the main
 * thread, hands its nested time app config to the view. updateTimeAgreement serializes an edited
 * config, posts it, and reports success, or a code and a message, to the view. Every request is
 * held in one composite subscription, which unsubscribe clears.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement;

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

public class TimeAgreementPresenter implements TimeAgreementContact.Presenter{

    private TimeAgreementContact.View mView;
    /**
     * Holds each pending request so that unsubscribe can cancel them together; clear leaves the
     * composite usable, so later requests can still be added.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public TimeAgreementPresenter(TimeAgreementContact.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Unsubscribes and drops every pending request, so no callback reaches a view that is
        // being torn down.
        mCompositeSubscription.clear();
    }

    @Override
    public TimeAgreementContact.View getView() {
        return mView;
    }

    /**
     * 获取上网时间协议
     * @param userId
     */
    @Override
    public void getTimeAgreement(final String userId) {
        // Work runs on the IO scheduler and callbacks run on the main thread, so the view methods
        // called below may touch widgets.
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
                        String msg = "网络异常";
                        // A MyHttpException carries a server message that replaces the generic
                        // network error text; any other failure shows the generic text.
                        if(e instanceof MyHttpException) {
                            msg = ((MyHttpException) e).msg;
                        }
                        ViewUtils.showToast(msg);
                    }

                    @Override
                    public void onNext(DeviceConfig deviceConfig) {
                        // Only a config with all nested levels present is shown; otherwise nothing
                        // is drawn and no error is reported.
                        if(deviceConfig != null && deviceConfig.baby_protect_config != null
                                && deviceConfig.baby_protect_config.time_app_config != null) {
                            getView().showTimeAgreement(deviceConfig.baby_protect_config.time_app_config, userId);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void updateTimeAgreement(final String userId, final DeviceConfig.Baby_Protect_Config.Time_App_Config timeAppConfig) {
        // The whole agreement object is serialized and sent in one request.
        String configJson = DeviceConfig.createTimeAgreementConfig(timeAppConfig);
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
                        // The code defaults to -1 and the message to a generic network error; a
                        // MyHttpException supplies both.
                        int code = -1;
                        String msg = "网络异常";
                        if(e instanceof MyHttpException) {
                            code = ((MyHttpException) e).code;
                            msg = ((MyHttpException) e).msg;
                        }
                        getView().showUpdateFailed(code, msg);
                    }
                    @Override
                    public void onNext(HttpResult deviceConfig) {
                        // Success hands back the same config object that was sent, not anything
                        // parsed from the response.
                        getView().showUpdateSuccess(timeAppConfig);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

}
