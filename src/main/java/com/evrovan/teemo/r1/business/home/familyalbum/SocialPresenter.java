/*
 * Presenter that loads feed pages from FamilyAlbumRepository and reports them to a
 * SocialContact.View. Each getFeedData call runs the repository request on the io scheduler,
 * delivers results on the Android main thread, and keeps its subscription in a
 * CompositeSubscription so unsubscribe can cancel every request still pending. subscribe does
 * nothing, so requests start only when getFeedData is called.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.datasource.repository.FamilyAlbumRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SocialPresenter implements SocialContact.Presenter {
    public SocialContact.View mView;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    public FamilyAlbumRepository familyAlbumRepository;

    public SocialPresenter(SocialContact.View view){
        mView = view;
        familyAlbumRepository = FamilyAlbumRepository.getInstance();
    }

    @Override
    public SocialContact.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear unsubscribes all held subscriptions but leaves the composite usable, so later
        // getFeedData calls still work.
        compositeSubscription.clear();
    }

    @Override
    public void getFeedData(long id, final int direction) {
        Subscription subscription = familyAlbumRepository
                .getFeeds(id, direction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FeedItemBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that are not MyHttpException reach the view with code 0 and an
                        // empty reason; HTTP errors pass on their own code and message.
                        int errorCode = 0;
                        String errorReason = "";
                        if (e instanceof MyHttpException) {
                            MyHttpException httpException = (MyHttpException) e;
                            errorCode = httpException.code;
                            errorReason = httpException.msg;
                        }
                        getView().getFeedDataFailed(direction, errorCode, errorReason);
                    }

                    @Override
                    public void onNext(List<FeedItemBean> feedList) {
                        // A null list is reported as a failure with code -1 and a fixed message,
                        // not as an empty success.
                        if (feedList != null) {
                            getView().getFeedDataSuccess(direction, feedList);
                        } else {
                            getView().getFeedDataFailed(direction, -1, "数据未空");
                        }
                    }
                });

        compositeSubscription.add(subscription);
    }

}
