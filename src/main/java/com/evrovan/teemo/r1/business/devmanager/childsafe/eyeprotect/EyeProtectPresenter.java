/*
 * Loads and saves a user's eye-protection config through DeviceConfigRepository, running each
 * request on the io scheduler and delivering results on the Android main thread to the view. Each
 * request's subscription goes into one CompositeSubscription, so unsubscribe cancels all requests
 * still running. Loads reach the view only when the nested eye_protect object is present, and load
 * errors are shown as a toast. Saves serialize the config to JSON and report back through
 * showUpdateSuccess or showUpdateFailed.
 */
package com.evrovan.teemo.r1.business.devmanager.childsafe.eyeprotect;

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

public class EyeProtectPresenter implements EyeProtectContact.Presenter {
    private EyeProtectContact.View mView;
    public EyeProtectPresenter(EyeProtectContact.View view){
        mView = view;
    }

    @Override
    public EyeProtectContact.View getView() {
        return mView;
    }

    /**
     * clear() on this composite unsubscribes its current members but still accepts new ones, so
     * the presenter keeps working after unsubscribe.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void getEyeProtect(String user_id) {
        Subscription subscribe = DeviceConfigRepository.getInstance().getDeviceConfig(user_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<DeviceConfig>() {
                @Override
                public void onCompleted() {

                }
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // Fallback text for errors that carry no server message; a MyHttpException
                    // supplies its own msg.
                    String msg = "网络异常";
                    if(e instanceof MyHttpException){
                        msg = ((MyHttpException)e).msg;
                    }
                    ViewUtils.showToast(msg);
                }
                @Override
                public void onNext(DeviceConfig deviceConfig) {
                    // If the config or any nested level is null, nothing is passed on and the view
                    // keeps what it shows.
                    if(deviceConfig!=null){
                        if(deviceConfig.baby_protect_config!=null
                                &&deviceConfig.baby_protect_config.eye_protect!=null){
                            getView().showEyeProtect(deviceConfig.baby_protect_config.eye_protect);
                        }
                    }
                }
        });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void updateEyeProtect(String user_id, final DeviceConfig.Baby_Protect_Config.Eye_Protect eyeProtect) {
        // Serialized once, before the request starts, from the object as it is at call time.
        String configJson = DeviceConfig.createEyeProtectConfig(eyeProtect);
        Subscription subscribe = DeviceConfigRepository.getInstance().setDeviceConfig(user_id,configJson)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Always -1 here; only the message varies.
                        int code = -1;
                        String msg = "网络异常";
                        if(e instanceof MyHttpException){
                            msg = ((MyHttpException)e).msg;
                        }
                        getView().showUpdateFailed(code,msg);
                    }
                    @Override
                    public void onNext(HttpResult httpResult) {
                        // Hands back the object that was sent; the HttpResult content is not
                        // examined.
                        getView().showUpdateSuccess(eyeProtect);
                    }
                });
        mCompositeSubscription.add(subscribe);
    }
}
