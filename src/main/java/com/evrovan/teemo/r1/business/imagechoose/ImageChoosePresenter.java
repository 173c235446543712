/*
 * Loads media for the picker in two halves. getMedias starts the repository's photo or video load
 * on the io scheduler and ignores what it emits, while the listener set up by subscribe takes the
 * ImageChooseMessage from the RxBus and calls showMedia on the main thread. mType carries the
 * requested type from the first half to the second. Both subscriptions live in one
 * CompositeSubscription, which unsubscribe clears.
 */
package com.evrovan.teemo.r1.business.imagechoose;

import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ImageChooseMessage;
import com.evrovan.teemo.r1.datasource.repository.ImageChooseRepository;
import com.evrovan.teemo.r1.utils.LogUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the device's photos or videos through ImageChooseRepository. The repository hands its
 * result over the RxBus as an ImageChooseMessage, which is passed to the view on the main thread
 * together with the type that was asked for.
 */
public class ImageChoosePresenter implements ImageChooseContract.Presenter {

    private static final String TAG = ImageChoosePresenter.class.getSimpleName();

    private ImageChooseContract.View mView;
    private ImageChooseRepository mRepository;
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Type of the latest getMedias call; every message is shown with this value, so with two loads
     * in flight both results carry the later type.
     */
    private int mType;

    public ImageChoosePresenter(ImageChooseContract.View view) {
        mView = view;
        mRepository = ImageChooseRepository.getInstance();
    }

    @Override
    public ImageChooseContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        compositeSubscription.add(RxBus.getDefault().toObservable(ImageChooseMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ImageChooseMessage>() {
                    @Override
                    public void call(ImageChooseMessage message) {
                        // While subscribed, any ImageChooseMessage on the bus reaches the view,
                        // not only one caused by this presenter.
                        getView().showMedia(message.getItems(), mType);
                    }
                }));
    }

    @Override
    public void unsubscribe() {
        // clear unsubscribes everything held and leaves the composite usable, so subscribe can be
        // called again later.
        compositeSubscription.clear();
    }

    /**
     * type 2 loads videos; any other type loads photos. The media store is read on the io
     * scheduler.
     */
    @Override
    public void getMedias(int type) {
        mType = type;
        Observable<Object> source = type == 2 ? mRepository.getVideoItem() : mRepository.getImageItem();
        compositeSubscription.add(source
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load is only logged; the view gets no showMedia call.
                        LogUtils.e(TAG, "getMedias failed", throwable);
                    }
                }));
    }
}
