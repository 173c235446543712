/*
 * Fetches a portrait package over HTTP with RxJava and hands its portraits to the view.
 * getRolePortraits runs the request on the io scheduler, delivers results on the Android main
 * thread, and keeps the subscription in a CompositeSubscription so unsubscribe can cancel it. A
 * successful response is also cached as JSON, keyed by package id.
 */
package com.evrovan.teemo.r1.business.inital.role.roleselect;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RoleSelectPresenter implements RoleSelectContract.Presenter {
    /**
     * Once unsubscribed, this composite stays unsubscribed, and any subscription added later is
     * unsubscribed at once, so this presenter cannot fetch again after unsubscribe.
     */
    public CompositeSubscription compositeSubscription = new CompositeSubscription();
    RoleSelectContract.View mView;

    public RoleSelectPresenter(RoleSelectContract.View view) {
        mView = view;
    }

    @Override
    public RoleSelectContract.View getView() {
        return mView;
    }


    /**
     * Needs no setup; getRolePortraits starts the request.
     */
    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public void getRolePortraits(final int portrait_package, int version) {
        Map<String, String> params = new HashMap<>();
        // device_type is a fixed value; package and version are sent as decimal strings, and the
        // token is read from LoginRepository.
        params.put("device_type", "10");
        params.put("package", portrait_package + "");
        params.put("token", LoginRepository.getInstance()
                .getToken());
        params.put("version", version + "");


        RequestService requestService = HttpManager.getDefaultInstance().getDefaultService();
        // Network work runs on the io scheduler and callbacks run on the main thread, so onNext
        // may update the view directly.
        Subscription subscription = requestService.getRolePortrait(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<PortraitPackageBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a MyHttpException produces a toast with its message; any other
                        // error is dropped silently.
                        if (e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException) e;
                            String msg = myHttpException.msg;
                            int code = myHttpException.code;
                            ViewUtils.showToast(msg);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<PortraitPackageBean> portraitPackageBeanHttpResult) {
                        int coce = portraitPackageBeanHttpResult.getCode();
                        PortraitPackageBean data = portraitPackageBeanHttpResult.getData();
                        // Only code 200 reaches the view; the portraits list is passed as is, and
                        // the fragment keeps its old data if that list is empty.
                        if (coce == 200) {
                            getView().setRoleList(portraitPackageBeanHttpResult.getData().portraits);
                            String json = JsonUtils.toJson(data);
                            // The whole package, not just its portraits, is cached as JSON under
                            // the package id; the cache write is skipped when serialisation gives
                            // a blank string.
                            if (StringUtils.isBlank(json) == false) {
                                CacheVariableUtils.getInstance().setRolePortraits(json, portrait_package);
                            }
                        }
                    }

                });
        compositeSubscription.add(subscription);

    }

}
