/*
 * Sends an edited time agreement for the single span editor. updateTimeAgreement serializes the
 * whole config, posts it for the user id on an IO thread, and reports to the view on the main
 * thread. Each request is held in one composite subscription, which unsubscribe clears.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.timeagreement.settimespan;

import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SetTimeSpanPresenter implements SetTimeSpanContact.Presenter {
    private SetTimeSpanContact.View mView;
    /**
     * Pending requests live here until unsubscribe cancels them; the composite stays usable after
     * clear.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public SetTimeSpanPresenter(SetTimeSpanContact.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }


    @Override
    public void updateTimeAgreement(final String userId, final DeviceConfig.Baby_Protect_Config.Time_App_Config timeAppConfig) {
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
                        // The code passed to the view stays -1 for every failure; only the message
                        // is taken from a MyHttpException, and other errors keep the generic
                        // network text.
                        int code = -1;
                        String msg = "网络异常";
                        if(e instanceof MyHttpException) {
                            msg = ((MyHttpException) e).msg;
                        }
                        getView().showUpdateFailed(code, msg);
                    }

                    @Override
                    public void onNext(HttpResult deviceConfig) {
                        // Success hands back the config that was sent, not anything read from the
                        // response.
                        getView().showUpdateSuccess(timeAppConfig);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public SetTimeSpanContact.View getView() {
        return mView;
    }
}
