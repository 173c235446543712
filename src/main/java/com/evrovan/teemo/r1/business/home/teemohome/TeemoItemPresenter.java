/*
 * Drives one home item screen for a single user. It listens on the RxBus and refreshes the view,
 * and it runs one-off loads of recent videos, device config, app store update state and pending
 * friend requests. Every subscription runs its source on the io scheduler, delivers to the Android
 * main thread and is added to one CompositeSubscription, so unsubscribe() cancels them together.
 * Update counts and updatable app ids are written into CacheVariableUtils under mUserId before the
 * view is asked to redraw its red point. The app list path fetches apps, merges installed-app data
 * into them, moves updatable ones to the front and records their ids.
 */
package com.evrovan.teemo.r1.business.home.teemohome;

import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.PendingFriend;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.bean.tcp.data.AppStoreItemUpdate;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.Back2OneKeyHome;
import com.evrovan.teemo.r1.bus.message.TakePhoto;
import com.evrovan.teemo.r1.bus.message.VideoChangeMessage;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.AppListHttpResult;
import com.evrovan.teemo.r1.business.devmanager.appstore.data.R1AppInfo;
import com.evrovan.teemo.r1.datasource.repository.AutoRecordRepository;
import com.evrovan.teemo.r1.datasource.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.datasource.repository.FriendRepository;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TeemoItemPresenter implements TeemoItemContract.Presenter {

    private static final String TAG = TeemoItemPresenter.class.getSimpleName();

    private TeemoItemContract.View mView;

    /**
     * Holds every subscription made by subscribe() and the load methods; cancelling it stops all
     * pending callbacks into mView.
     */
    private CompositeSubscription mSubscriptions;

    private AutoRecordRepository mAutoRecordRepository;

    /**
     * User whose VideoChangeMessage and TakePhoto events are accepted, and the key under which
     * cached update counts are stored.
     */
    private String mUserId;

    public TeemoItemPresenter(TeemoItemContract.View view, String userId) {
        mView = view;
        mSubscriptions = new CompositeSubscription();
        mAutoRecordRepository = AutoRecordRepository.getInstance();
        mUserId = userId;
    }

    @Override
    public TeemoItemContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        Subscription subscription = RxBus.getDefault().toObservable(Back2OneKeyHome.class)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Back2OneKeyHome>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Back2OneKeyHome back2OneKeyHome) {
                        String devideId = back2OneKeyHome.userId;
                        // The view is told about the user id only when StringUtils.isBlankAnd
                        // returns false for it.
                        if (!StringUtils.isBlankAnd(devideId)) {
                            getView().updateOneKeyHomeState(devideId);
                        }
                    }
                });
        mSubscriptions.add(subscription);


        //视频改变，重新刷新数据
        Subscription subscription1 = RxBus.getDefault().toObservable(VideoChangeMessage.class).flatMap(new Func1<VideoChangeMessage, Observable<List<VideoItem>>>() {
            @Override
            public Observable<List<VideoItem>> call(VideoChangeMessage videoChangeMessage) {
                // Events for other users map to Observable.empty(), so onNext does not fire for
                // them; for this user the last six auto-record videos are read again and replace
                // the view content.
                if (videoChangeMessage.userId.equals(mUserId)) {
                    return mAutoRecordRepository.getAutoRecordLast6Video(mUserId);
                } else {
                    return Observable.empty();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<VideoItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // An error from the repository ends this bus subscription, after which later
                    // video changes are not handled until subscribe() runs again.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<VideoItem> videoItems) {
                        // A null or empty result shows the empty state rather than an empty grid.
                        if (videoItems == null || videoItems.size() == 0) {
                            mView.showEmpty();
                        } else {
                            mView.showVideos(videoItems);
                        }
                    }
                });
        mSubscriptions.add(subscription1);

        //监听未读好友申请
        Subscription subscription2 = RxBus.getDefault().toObservable(FriendApplyEvent.class)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FriendApplyEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(FriendApplyEvent friendApplyEvent) {
                        // Every friend apply event triggers a red point redraw, whichever user it
                        // belongs to.
                        getView().updateRedPoint();
                    }
                });
        mSubscriptions.add(subscription2);

        //监听终端app列表是否更新
        Subscription subscription3 = RxBus.getDefault().toObservable(AppStoreItemUpdate.class)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppStoreItemUpdate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(AppStoreItemUpdate appStoreItemUpdate) {
                        // Any app store update event triggers the same red point redraw as friend
                        // requests.
                        getView().updateRedPoint();
                    }
                });
        mSubscriptions.add(subscription3);


        //监听拍照结束，在这里刷新

        Subscription subscription4 = RxBus.getDefault().toObservable(TakePhoto.class)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<TakePhoto, Boolean>() {
                    @Override
                    public Boolean call(TakePhoto takePhoto) {
                        // Passes only photos for this user whose type is "onekeyhome"; the filter
                        // comes after observeOn, so it runs on the main thread.
                        if(takePhoto!=null&&takePhoto.userID.equals(mUserId)&&takePhoto.type.equals("onekeyhome")){
                            return true;
                        }else {
                            return false;
                        }
                    }
                })
                .subscribe(new Subscriber<TakePhoto>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TakePhoto takePhoto) {
                        // takePhotoFinish is called only when the photo actually began
                        // (takePhotoNotBegin is false), but the view receives the event in both
                        // cases.
                        if(takePhoto!=null&&!takePhoto.takePhotoNotBegin){
                            R1VideoCallManager.getInstance().takePhotoFinish();
                        }
                        getView().setLastFramePic(takePhoto);
                    }
                });
        mSubscriptions.add(subscription4);

    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes everything and empties the composite while leaving it usable, so
        // subscribe() and the load methods can add to it again later.
        mSubscriptions.clear();
    }

    @Override
    public void loadVideos(final String userId) {
        // Loads for the userId argument rather than mUserId, and shows the empty state when
        // nothing comes back.
        Subscription subscribe = mAutoRecordRepository.getAutoRecordLast6Video(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<VideoItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<VideoItem> videoItems) {
                        LogUtils.d(TAG, "last6VideoItem ,userId:" + userId + "," + "videos:" + (videoItems != null ? videoItems.size() : 0));
                        if (videoItems == null || videoItems.size() == 0) {
                            mView.showEmpty();
                        } else {
                            mView.showVideos(videoItems);
                        }
                    }
                });
        mSubscriptions.add(subscribe);
    }

    @Override
    public void getDeviceConfig(String userID) {
        // Each DeviceConfig emitted by the repository goes straight to the view; errors are only
        // printed.
        Subscription subscribe = DeviceConfigRepository.getInstance().getDeviceConfig(userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceConfig>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(DeviceConfig deviceConfig) {
                        getView().showDeviceConfig(deviceConfig);
                    }
                });
        mSubscriptions.add(subscribe);
    }

    @Override
    public void updateAppStoreInfo(String userID) {
        // Requests page index 0 with a page size of 100, passing the login token and the given
        // user id.
        Map<String,String> params=new HashMap<String, String>();
        params.put("token", LoginRepository.getInstance().getToken());
        params.put("app_type_id","-1");
        params.put("user_id",userID);
        params.put("index","0");
        params.put("page_size","100");
        // observeOn comes before both map steps, so convertResult and sortApps run on the main
        // thread, and any exception they throw arrives in onError.
        Subscription subscription=HttpManager.getDefaultInstance().getDefaultService().getAppList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
               .map(new Func1<HttpResult<AppListHttpResult>, List<R1AppInfo>>() {
                   @Override
                   public List<R1AppInfo> call(HttpResult<AppListHttpResult> httpResult) {
                       return convertResult(httpResult);
                   }
               })
               .map(new Func1<List<R1AppInfo>, List<R1AppInfo>>() {
                   @Override
                   public List<R1AppInfo> call(List<R1AppInfo> orignal) {
                       return sortApps(orignal);
                   }
               })
                .subscribe(new Subscriber<List<R1AppInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A MyHttpException shows its message as a toast unless its code is 2153;
                        // other errors are only printed.
                        if(e instanceof MyHttpException){
                            MyHttpException myHttpException= (MyHttpException) e;
                            if(myHttpException.code!=2153){
                                ViewUtils.showToast(((MyHttpException) e).msg);
                            }
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<R1AppInfo> appInfoList) {
                        // The ids of updatable apps are cached under mUserId, not under the userID
                        // argument, before the red point is redrawn.
                        if(appInfoList!=null){
                            List<String> appCanUpdateItems=getUpdateApps(appInfoList);
                            CacheVariableUtils.getInstance().setAppStoreUpdateItems(mUserId,appCanUpdateItems);
                            getView().updateRedPoint();
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void updateFriendApplyInfo() {
        // A null list leaves the cached friend request count unchanged, yet the red point is still
        // redrawn.
        Subscription subscribe = FriendRepository.getInstance().getPendingFriends(mUserId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PendingFriend>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<PendingFriend> friends) {
                        if (friends != null) {
                            CacheVariableUtils.getInstance().setR1FriendApplyNums(mUserId, friends.size());
                        }
                        getView().updateRedPoint();
                    }
                });
        mSubscriptions.add(subscribe);
    }

    /**
     * Marks each app in apps.data that also appears in installed_apps, copying the installed
     * version and state and setting isAmounInstalledList, then returns the same list object.
     * Installed entries with no matching id are skipped. For example, apps with ids [5, 9] and
     * installed [9] leave app 5 unchanged and fill in app 9. Each lookup is a linear scan through
     * getAppById.
     */
    public List<R1AppInfo> convertResult(HttpResult<AppListHttpResult> result){
        List<R1AppInfo> appInfoList=result.getData().apps.data;
        List<AppListHttpResult.SignleInstalledApp> installedAppList=result.getData().installed_apps;
        if(installedAppList!=null){
            for(int i=0;i<installedAppList.size();i++){
                AppListHttpResult.SignleInstalledApp singleInstalledApp= installedAppList.get(i);
                R1AppInfo appinfo=getAppById(appInfoList,singleInstalledApp.app_id);
                if(appinfo!=null){
                    appinfo.installedApp_version=singleInstalledApp.app_version;
                    appinfo.state=singleInstalledApp.state;
                    appinfo.isAmounInstalledList=true;
                }
            }
        }
        return appInfoList;
    }

    /**
     * Returns the first app whose id equals appId, or null when the list is null or no id matches.
     */
    public R1AppInfo getAppById(List<R1AppInfo> appList, long appId) {
        R1AppInfo appinfo = null;
        if (appList != null) {
            for (int i = 0; i < appList.size(); i++) {
                appinfo = appList.get(i);
                if (appinfo.id == appId) {
                    return appinfo;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 将可以更新的app放在前面显示
     */
    public List<R1AppInfo> sortApps(List<R1AppInfo> orignalApps) {
        // Moves apps with an update to the front while keeping the relative order within each
        // group. For example, [A, B*, C, D*], where * has an update, becomes [B, D, A, C]. The
        // input list is modified: updatable entries are removed from it with List.remove(Object)
        // before it is appended. An empty input gives an empty list.
        List<R1AppInfo> appInfos = new ArrayList<>();
        for (int i = 0; i < orignalApps.size(); i++) {
            R1AppInfo appInfo = orignalApps.get(i);
            if (appInfo.hasUpdateVersion()) {
                appInfos.add(appInfo);
            }
        }
        for (int i = 0; i < appInfos.size(); i++) {
            R1AppInfo tmp = appInfos.get(i);
            orignalApps.remove(tmp);
        }
        appInfos.addAll(orignalApps);
        return appInfos;
    }

    /**
     * 得到可以更新的item列表
     */
    public ArrayList<String> getUpdateApps(List<R1AppInfo> mData) {
        // Collects the ids of updatable apps as decimal strings in list order; for example, id 42
        // becomes "42".
        ArrayList<String> appInfoList = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            R1AppInfo appInfo = mData.get(i);
            if (appInfo.hasUpdateVersion()) {
                appInfoList.add(appInfo.id + "");
            }
        }
        return appInfoList;
    }

}
