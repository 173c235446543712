/*
 * Carries out StoreContract's requests off the main thread and hands the results to the view on
 * the main thread. subscribe listens on the event bus for operation progress, which goes straight
 * to the view, and for refresh messages, which re-run the last fetch. Both subscriptions are
 * grouped so that unsubscribe ends them together. getStoreData loads the app list and remembers
 * its arguments for those refreshes. installApp and updateApp send the same server call with a
 * different operation number; on success they notify the view, which re-fetches.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.applist;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.tcp.data.RefreshMessage;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.TcpAppStoreOpStatus;
import com.evrovan.teemo.r1.datasource.repository.AppStoreRespository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class StorePresenter implements StoreContract.Presenter {
    private static String TAG = StorePresenter.class.getSimpleName();
    private StoreContract.View mView;
    /**
     * Holds the two event bus subscriptions made in subscribe.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Holds only the most recent list fetch; unsubscribe cancels this one.
     */
    private Subscription getAppStoreSubScription;
    /**
     * Arguments of the latest getStoreData call, reused when a refresh message arrives; both stay
     * null until the first fetch.
     */
    private String userId;
    private String appTypeId;
    public StorePresenter(StoreContract.View view){
        mView = view;
    }


    @Override
    public StoreContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        Subscription subscription = RxBus.getDefault().toObservable(TcpAppStoreOpStatus.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpAppStoreOpStatus>(){

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TcpAppStoreOpStatus tcpAppStoreOpStatus) {
                        getView().showOpTcpProcess(tcpAppStoreOpStatus);
                    }
                });
        compositeSubscription.add(subscription);

        Subscription subscription1 = RxBus.getDefault().toObservable(RefreshMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RefreshMessage>(){

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RefreshMessage refreshMessage) {
                        // Only refresh_type 3 triggers a re-fetch; all other refresh messages are
                        // ignored.
                        if(refreshMessage.refresh_type == 3){
                            getStoreData(userId,appTypeId);
                        }
                    }
                });
        compositeSubscription.add(subscription1);
    }

    @Override
    public void unsubscribe() {
        // Expects getStoreData to have run at least once, since getAppStoreSubScription is only
        // set there.
        compositeSubscription.unsubscribe();
        getAppStoreSubScription.unsubscribe();
    }

    @Override
    public void getStoreData(String userId,String appTypeId) {
        LogUtils.d(TAG,"getStoreData:userId " + userId + ",appTypeId:" + appTypeId);
        this.userId = userId;
        this.appTypeId = appTypeId;
        getAppStoreSubScription =  AppStoreRespository.getInstance().getAppList4Type(userId,appTypeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<R1AppInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG,"getAppList4Type:" + appTypeId + ",onError:" + e.getLocalizedMessage());

                        // A toast is shown only for a MyHttpException with a non-blank message;
                        // any other error is only logged.
                        if(e instanceof MyHttpException){
                            MyHttpException myHttpException = (MyHttpException)e;
                            if(!StringUtils.isBlank(myHttpException.msg))
                                ViewUtils.showToast(myHttpException.msg);
                        }

                    }

                    @Override
                    public void onNext(List<R1AppInfo> r1AppInfos) {
                        LogUtils.d(TAG,"getAppList4Type:" +appTypeId +",r1AppInfos:" + (r1AppInfos != null ? r1AppInfos.size() : 0));
                        // The list may be null or empty; the view ignores both cases and keeps its
                        // current rows.
                        getView().showAppList(r1AppInfos);

                    }
                });

    }

    @Override
    public void installApp(R1AppInfo r1AppInfo, String userId) {
        String token = LoginRepository.getInstance().getToken();
        // userId must parse as a long, or Long.valueOf throws NumberFormatException before
        // anything is sent. Operation 1 is sent here and 2 in updateApp, each with the token from
        // the login repository.
        HttpManager.getDefaultInstance().getDefaultService().setStoreApp(Long.valueOf(userId),r1AppInfo.id,1,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>(){

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A MyHttpException shows its message as a toast; the stack trace is
                        // printed for every error.
                        if(e instanceof MyHttpException){
                            MyHttpException myHttpException = (MyHttpException)e;
                            int code = myHttpException.code;
                            String msg = myHttpException.msg;
                            ViewUtils.showToast(msg);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        // The view responds by fetching the list again.
                        getView().showInstallHttpResult(r1AppInfo);
                    }
                });
    }

    @Override
    public void updateApp(R1AppInfo r1AppInfo, String userId) {
        String token = LoginRepository.getInstance().getToken();
        HttpManager.getDefaultInstance().getDefaultService().setStoreApp(Long.valueOf(userId),r1AppInfo.id,2,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>(){

                    @Override
                    public void onCompleted() {

                    }

                    // Update failures are only printed, with no toast, unlike installApp.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult<String> stringHttpResult) {
                        getView().showUpDateHttpResult(r1AppInfo);
                    }
                });
    }
}
