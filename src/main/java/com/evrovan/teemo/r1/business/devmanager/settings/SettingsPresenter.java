/*
 * Presenter for the device settings screen. Each public call builds an Rx chain that runs on the
 * io scheduler, delivers to the view on the main thread and adds its Subscription to
 * mSubscriptions, so one unsubscribe() cancels every request and bus listener still open.
 * subscribe() only hooks two RxBus events that ask the view to redraw its red point. setConfig
 * does not show its own reply: on success it hands off to showSavedConfig, so after a write the
 * view only receives the server's stored config. Every user-facing error text comes from
 * errorMessage.
 */
package com.evrovan.teemo.r1.business.devmanager.settings;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.tcp.data.AppStoreItemUpdate;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.datasource.repository.DeviceConfigRepository;
import com.evrovan.teemo.r1.datasource.repository.TeemoRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.utils.ViewUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Device settings: QR code, member, device config (read and write) and unbinding. Work runs on
 * the io scheduler and results reach the view on the main thread.
 */
public class SettingsPresenter implements SettingsContract.Presenter {

    private final SettingsContract.View mView;
    /**
     * Holds every subscription this presenter starts. clear() in unsubscribe() cancels them but
     * leaves the composite usable, so subscribe() and later requests can run again afterwards.
     */
    private final CompositeSubscription mSubscriptions;

    public SettingsPresenter(SettingsContract.View view) {
        mView = view;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public SettingsContract.View getView() {
        return mView;
    }

    /**
     * Redraws the app-store and friend badges when the TCP side reports an app update or a friend
     * request.
     */
    @Override
    public void subscribe() {
        // The event's payload is ignored and each AppStoreItemUpdate triggers one redraw. An error
        // ends this subscription under the Rx contract, so later events are not seen until
        // subscribe() runs again.
        Subscription appUpdate = RxBus.getDefault().toObservable(AppStoreItemUpdate.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        mView.updateRedPoint();
                    }
                });
        mSubscriptions.add(appUpdate);

        // Friend requests reach the same redraw as app updates, but through their own
        // subscription, so an error in one stream does not end the other.
        Subscription friendApply = RxBus.getDefault().toObservable(FriendApplyEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FriendApplyEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(FriendApplyEvent friendApplyEvent) {
                        mView.updateRedPoint();
                    }
                });
        mSubscriptions.add(friendApply);
    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
    }

    /**
     * Encodes the device's user id as a black-on-white QR code of the given pixel size.
     */
    public void getQRCode(final int width, final int height, final String userId) {
        // subscribeOn applies to the whole chain, so both the QR encoding in map and the pixel
        // loop run on the io scheduler rather than the main thread.
        Subscription subscription = Observable.just(userId)
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String content) {
                        try {
                            // The BitMatrix is read cell by cell below; a true cell is a dark
                            // module.
                            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
                            // The buffer is row-major with no padding, so pixel (x, y) sits at y *
                            // width + x. For example, with width 200 the pixel at x=5, y=2 is
                            // index 405.
                            int[] pixels = new int[width * height];
                            for (int y = 0; y < height; y++) {
                                for (int x = 0; x < width; x++) {
                                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                                }
                            }
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            // A stride equal to width matches the unpadded row layout of pixels.
                            // ARGB_8888 stores the int Color values as given.
                            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                            return bitmap;
                        } catch (WriterException e) {
                            // Wrapping the checked WriterException lets it leave Func1.call. Rx
                            // then routes it to onError below, which only logs it, so no QR code
                            // is shown.
                            throw new RuntimeException(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        mView.showQRCode(bitmap);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Emits the cached member, then the server one; a null member (not found) is not shown.
     */
    public void getMember(String userId) {
        Subscription subscription = UserRepository.getInstance().getMember(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Member>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Member member) {
                        // A null emission is skipped and the view keeps whatever it showed before.
                        if (member != null) {
                            mView.showMember(member);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Shows the cached config, then the server one (GET /device/config/get.do). A missing config
     * is skipped; a failure is only toasted, since nothing was changed that needs rolling back.
     */
    @Override
    public void getConfig(String userId) {
        Subscription subscription = DeviceConfigRepository.getInstance().getDeviceConfig(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceConfig>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The failed read is only toasted, through errorMessage: the server's msg
                        // for MyHttpException, otherwise the fixed fallback text.
                        ViewUtils.showToast(errorMessage(e));
                    }

                    @Override
                    public void onNext(DeviceConfig deviceConfig) {
                        if (deviceConfig != null) {
                            mView.showDeviceConfig(deviceConfig);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Sends the prebuilt config (POST /device/config.do). On failure the view rolls back through
     * showError. On success the config is read again from the server (which also refreshes the
     * local cache) and shown once.
     */
    @Override
    public void setConfig(final String userId, String config) {
        // config is sent as the caller built it; this presenter neither parses nor validates it.
        Subscription subscription = DeviceConfigRepository.getInstance().setDeviceConfig(userId, config)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Unlike getConfig, the error goes to the view through showError rather
                        // than a toast.
                        mView.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // The HttpResult is not inspected: any onNext counts as success. userId is
                        // final so this callback can capture it for the re-read.
                        showSavedConfig(userId);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Runs only after a successful setConfig. Errors here are only logged, because the write
     * already went through. If the source emits nothing, last() fails with NoSuchElementException,
     * which also ends up in that log.
     */
    private void showSavedConfig(String userId) {
        // last() keeps only the server copy; the cached copy emitted first may predate the change.
        Subscription subscription = DeviceConfigRepository.getInstance().getDeviceConfig(userId)
                .last()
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
                        // A null server config leaves the view's current state as is.
                        if (deviceConfig != null) {
                            mView.showDeviceConfig(deviceConfig);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Unbinds the device (POST /timo/unbind.do). A failure is toasted; the screen stays open.
     */
    @Override
    public void unbind(String userId) {
        Subscription subscription = TeemoRepository.getInstance().unbind(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ViewUtils.showToast(errorMessage(e));
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // Success is signalled by onNext, not onCompleted, so the view is told
                        // only when a result value actually arrives.
                        mView.showUnbindSuccess();
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Maps any failure to user text. A MyHttpException supplies its own msg; any other throwable
     * gets the same fixed network-error text.
     */
    private static String errorMessage(Throwable e) {
        if (e instanceof MyHttpException) {
            return ((MyHttpException) e).msg;
        }
        return "网络异常";
    }
}
