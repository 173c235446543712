/*
 * Reads image or video media items from the local source and hands them to listeners as an
 * ImageChooseMessage posted on RxBus, rather than through the returned Observable. Each Observable
 * does its reading only when subscribed, on whatever thread the subscription runs. A lazily
 * created shared instance wraps one local source.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ImageChooseMessage;
import com.evrovan.teemo.r1.datasource.source.local.ImageChooseLocalSource;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class ImageChooseRepository {

    private static final String TAG = ImageChooseRepository.class.getSimpleName();

    public static ImageChooseRepository INSTANCE = null;

    private ImageChooseLocalSource mLocal;

    public ImageChooseRepository(ImageChooseLocalSource local) {
        this.mLocal = local;
    }

    public static ImageChooseRepository getInstance() {
        if (INSTANCE == null) {
            ImageChooseLocalSource local = new ImageChooseLocalSource();
            INSTANCE = new ImageChooseRepository(local);
        }
        return INSTANCE;
    }

    /**
     * Every subscription re-reads the list. A null or empty list posts nothing. The subscriber
     * itself never receives items or a completion signal, so results must be taken from the bus.
     */
    public Observable<Object> getImageItem() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                List<MediaItem> items = mLocal.getImageItems(-1);
                if (items != null && items.size() > 0) {
                    ImageChooseMessage message = new ImageChooseMessage();
                    message.setItems(items);
                    RxBus.getDefault().post(message);
                }
            }
        });
    }

    public Observable<Object> getVideoItem()
    {
        // This follows the same flow as getImageItem but reads video items. Both methods post the
        // same message type.
        return Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                List<MediaItem> items = mLocal.getVideoItems(-1);
                if (items != null && items.size() > 0) {
                    ImageChooseMessage message = new ImageChooseMessage();
                    message.setItems(items);
                    RxBus.getDefault().post(message);
                }
            }
        });
    }
}
