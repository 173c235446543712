/*
 * Fetches and saves a user's device password config through DeviceConfigRepository. Network work
 * runs on the io scheduler and results are delivered on the Android main thread. Each request's
 * Subscription goes into one CompositeSubscription, which unsubscribe clears so pending callbacks
 * stop reaching a destroyed view. Errors become a toast on fetch and a showUpdateFailed call on
 * update, using the MyHttpException message when there is one.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.r1password;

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

public class R1PasswordPresenter implements R1PasswordContact.Presenter {

    public R1PasswordContact.View mView;
    public R1PasswordPresenter(R1PasswordContact.View view){
        this.mView = view;
    }

    @Override
    public R1PasswordContact.View getView() {
        return mView;
    }

    /**
     * clear() unsubscribes every subscription it holds but leaves the composite usable, so later
     * requests can still be added.
     */
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void getPassword(String user_id) {
        // The result is passed on only when the config, baby_protect_config and password_config
        // are all non-null. Otherwise the view keeps its current page and no message appears.
        Subscription subscription = DeviceConfigRepository.getInstance().getDeviceConfig(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceConfig>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Shows the default message unless the error is a MyHttpException, whose
                        // own msg is shown instead.
                        String msg = "网络异常";
                        if(e instanceof MyHttpException)
                            msg = ((MyHttpException)e).msg;
                        ViewUtils.showToast(msg);
                    }

                    @Override
                    public void onNext(DeviceConfig configBeanHttpResult) {
                        if(configBeanHttpResult!=null && configBeanHttpResult.baby_protect_config !=null
                                && configBeanHttpResult.baby_protect_config.password_config !=null)
                            getView().showPassword(configBeanHttpResult.baby_protect_config.password_config);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void updatePassword(String user_id, final DeviceConfig.Baby_Protect_Config.Password_config pwConfig, final String  opType) {

        // The config is turned into the request parameter on the caller's thread, before
        // subscribing.
        final String param = DeviceConfig.createPasswordConfig(pwConfig);
        final Subscription subscription = DeviceConfigRepository.getInstance().setDeviceConfig(user_id,param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        String msg = "网络异常";
                        // code stays -1 on every path. Only the message is taken from a
                        // MyHttpException.
                        int code = -1;
                        if(e instanceof MyHttpException){
                            MyHttpException ex = (MyHttpException) e;
                            msg = ex.msg;
                        }
                        getView().showUpdateFailed(opType ,code,msg);
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // Any onNext counts as success. It echoes the caller's opType and the same
                        // pwConfig object back; httpResult is not inspected here.
                        getView().showUpdateSuccess(opType, pwConfig);
                    }
                });
        mCompositeSubscription.add(subscription);

    }
}
