/*
 * Sends a chat rename or icon update through the ChatRepository singleton, running each request on
 * the io scheduler and delivering its outcome on the Android main thread. Each request's
 * Subscription joins one CompositeSubscription, and unsubscribe clears it so pending callbacks
 * stop reaching the view. Both requests report through the same two view calls. A rename success
 * passes back the requested name, an icon success passes the response data as a string, and any
 * error passes a message.
 */
package com.evrovan.teemo.r1.business.chat.changename;

import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.repository.ChatRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChangeNamePresenter implements ChangeNameContract.Presenter {

    private ChangeNameContract.View mView;

    /**
     * Holds every in-flight request; clear unsubscribes them but leaves the composite usable for
     * later requests.
     */
    private CompositeSubscription mSubscriptions;

    public ChangeNamePresenter(ChangeNameContract.View view){
        mView = view;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public BaseView getView() {
        return null;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
    }

    @Override
    public void changeName(String familyId, final String name) {
        Subscription subscription = ChatRepository.getInstance().updateFamilyName(familyId, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Server-side failures carry their text in MyHttpException.msg; other
                        // errors fall back to the Throwable's message, which can be null.
                        if (e instanceof MyHttpException){
                            mView.showChangeFail(((MyHttpException)e).msg);
                        }else {mView.showChangeFail(e.getMessage());}
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // Reports the name that was requested, captured as a final parameter, and
                        // reads nothing from the response.
                        mView.showChangeSuccess(name);
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    public void changeIcon(String familyId, String file) {
        Subscription subscription = ChatRepository.getInstance().updateFamilyIcon(familyId, file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof MyHttpException){
                            mView.showChangeFail(((MyHttpException)e).msg);
                        }else {mView.showChangeFail(e.getMessage());}
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // The response data is turned into a string for the view;
                        // ChatMemberFragment parses it as JSON holding a "200x200" icon URL.
                        mView.showChangeSuccess(httpResult.getData().toString());
                    }
                });
        mSubscriptions.add(subscription);
    }
}
