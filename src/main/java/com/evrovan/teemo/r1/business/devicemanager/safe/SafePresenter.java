/*
 * Fetches and saves the baby-protect part of a device config through DeviceConfigRepository,
 * running each request on the IO scheduler and calling the view back on the Android main thread.
 * Every request's Subscription joins one CompositeSubscription; unsubscribe() clears it, which
 * cancels pending requests but still lets new ones be added.
 */
package com.evrovan.teemo.r1.business.devicemanager.safe;

import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.data.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SafePresenter implements SafeContract.Presenter {

    private final SafeContract.View mView;
    private final CompositeSubscription subscription;

    public SafePresenter(SafeContract.View callback) {
        mView = callback;
        subscription = new CompositeSubscription();
    }

    @Override
    public void getConfigure(String user_id) {
        Subscription s = DeviceConfigRepository.getInstance().getDeviceConfig(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceConfig>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Only a MyHttpException carries a message for the view; any other error
                        // is printed and the screen gets no callback.
                        if(e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException)e;
                            mView.showError(myHttpException.msg);
                        }
                    }

                    @Override
                    public void onNext(DeviceConfig s) {
                        if(s != null && s.baby_protect != null) {
                            // A control_type of 0 is swapped for the model's default time-alert
                            // config before display, so the view never receives that value; a null
                            // config, or one without baby_protect, shows nothing.
                            if(s.baby_protect.time_alert_config.control_type == 0) {
                                s.baby_protect.time_alert_config = s.baby_protect.createDefautTimeAlertConfig();
                            }
                            mView.showBabyProtect(s.baby_protect);
                        }
                    }
                });
        subscription.add(s);
    }

    @Override
    public void changeConfigure(String user_id, final String opType, final DeviceConfig.BabyProtect babyProtect) {
        // The whole BabyProtect object is serialized into one contents string and sent as the new
        // value; the first argument goes straight to the repository as the key.
        final String contents = DeviceConfig.createBabyProtectConfig(babyProtect);
        Subscription s = DeviceConfigRepository.getInstance().setDeviceConfig(user_id, contents)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if(e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException)e;
                            mView.showSetFailed(opType, myHttpException.code, myHttpException.msg);
                        }
                    }

                    @Override
                    public void onNext(HttpResult s) {
                        // On success the view is shown the same object that was sent, not a fresh
                        // copy from the server; opType is only reported back on failure.
                        mView.showBabyProtect(babyProtect);
                    }
                });
        subscription.add(s);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        subscription.clear();
    }

    @Override
    public BaseView getView() {
        return null;
    }
}
