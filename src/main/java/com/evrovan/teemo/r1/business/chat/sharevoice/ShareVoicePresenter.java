/*
 * Backs the voice-sharing screen: binds the music service and gives its binder to the view, starts
 * or stops playback of tapped voices, and fetches share info from the server. subscribe binds the
 * service and listens on the event bus for a WeChat share success, which finishes the host
 * activity; unsubscribe unbinds and cancels every subscription held in the shared
 * CompositeSubscription, including a share request still running. Server results and errors reach
 * the view on the main thread.
 */
package com.evrovan.teemo.r1.business.chat.sharevoice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrovan.teemo.r1.bean.datasource.ChatMsgBean;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.sharevoice.ShareVoiceInfo;
import com.evrovan.teemo.r1.bean.sharevoice.WXShareSuccess;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.service.SimpleMusicService;

import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ShareVoicePresenter implements ShareVoiceContract.Presenter {

    private ShareVoiceContract.View mView;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Null until onServiceConnected runs; playBtnClicked and upbindMusicService both check it.
     */
    private SimpleMusicService.MusicBinder simpleMusicBinder;

    private ServiceConnection simpleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service's binder is cast to its own binder type and passed on so the view can
            // read playback state.
            simpleMusicBinder = (SimpleMusicService.MusicBinder) iBinder;
            getView().setMusicBinder(simpleMusicBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public ShareVoicePresenter(ShareVoiceContract.View view){
        mView = view;
    }

    @Override
    public ShareVoiceContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        bindMusicService();
        // Each WeChat share success event, delivered on the main thread, finishes the host
        // activity.
        Subscription sub = RxBus.getDefault().toObservable(WXShareSuccess.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WXShareSuccess>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                    @Override
                    public void onNext(WXShareSuccess wxShareSuccess) {
                    getView().getHostActivity().finish();
                    }
                });
        compositeSubscription.add(sub);
    }

    @Override
    public void unsubscribe() {
        upbindMusicService();
        // clear unsubscribes the bus listener and any pending request while leaving the composite
        // usable for a later subscribe.
        compositeSubscription.clear();
    }

    @Override
    public void bindMusicService() {
        Intent intent = new Intent(getView().getHostActivity(), SimpleMusicService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // simpleConnection.
        getView().getHostActivity().bindService(intent, simpleConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void upbindMusicService() {
        // The connection is unbound only once the binder has arrived.
        if(simpleMusicBinder != null){
            getView().getHostActivity().unbindService(simpleConnection);
        }
    }

    @Override
    public void playBtnClicked(ChatMsgBean chatMsgBean) {
        // Tapping the playing voice stops it; any other tap restarts playback with the tapped URL.
        // Before the service connects, simpleMusicBinder is null and the tap is ignored.
        if(simpleMusicBinder == null){
            return;
        }
        if(simpleMusicBinder.isPlaying() && simpleMusicBinder.getUrl().equals(chatMsgBean.getContent())){
            simpleMusicBinder.stop();
        } else{
            simpleMusicBinder.reset();
            simpleMusicBinder.setDataSource(chatMsgBean.getContent());
        }
    }

    @Override
    public void getShareVoidInfo(Map<String, String> params) {
        // The request runs on the io scheduler, and the result is unwrapped from its HttpResult to
        // the ShareVoiceInfo on the main thread.
        Subscription sub = HttpManager.getDefaultInstance().getDefaultService()
                .shareVoice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HttpResult<ShareVoiceInfo>, ShareVoiceInfo>() {
                    @Override
                    public ShareVoiceInfo call(HttpResult<ShareVoiceInfo> httpResult) {
                        return httpResult.getData();
                    }
                }).subscribe(new Subscriber<ShareVoiceInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // hide the loading indicator shown when the share started
                        getView().showShareVoiceInfoFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(ShareVoiceInfo shareVoiceInfo) {
                        // The view chooses WeChat or Weibo from Constants.shareType.
                        getView().showShareVoiceInfoSuccess(shareVoiceInfo);
                    }
                });
        // Holding the subscription lets unsubscribe cancel the request if the screen is destroyed
        // first.
        compositeSubscription.add(sub);
    }


}
