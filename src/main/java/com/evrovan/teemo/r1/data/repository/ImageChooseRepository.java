/*
 * Reads local photos or videos page by page from ImageChooseLocalSource and posts each non-empty
 * page on RxBus as an ImageChooseMessage. getInstance lazily builds one shared repository on its
 * first call. Both getters return cold Observables that do their paging only when subscribed, and
 * the items reach listeners through the bus rather than through the subscriber.
 */
package com.evrovan.teemo.r1.data.repository;

import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ImageChooseMessage;
import com.evrovan.teemo.r1.data.source.local.ImageChooseLocalSource;
import com.evrovan.teemo.r1.data.source.local.bean.MediaItem;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 读取本地的照片和视频，并通过总线分页发送出去
 */
public class ImageChooseRepository {


    private ImageChooseLocalSource mLocal;
    public static ImageChooseRepository INSTANCE = null;
    public ImageChooseRepository(ImageChooseLocalSource local) {
        this.mLocal = local;
    }

    public static ImageChooseRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ImageChooseRepository(new ImageChooseLocalSource());
        }
        return INSTANCE;
    }

    /**
     * Pages start at 0 and rise by one. With three non-empty pages followed by an empty one, pages
     * 0, 1 and 2 are posted and the loop stops on page 3. The subscriber itself gets no onNext or
     * onCompleted call here.
     */
    public Observable<Object> getImageItem() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                int page = 0;

                while (true) {

                    // 逐页读取并发送到页面，直到某一页为空就结束
                    List<MediaItem> items = mLocal.getImageItems(page);

                    if (items.size() == 0)
                        break;

                    ImageChooseMessage message = new ImageChooseMessage();
                    message.items = items;
                    RxBus.getDefault().post(message);
                    page++;
                }
            }
        });
    }

    /**
     * Uses the same paging as getImageItem but over video items, so listeners receive both kinds
     * as the same ImageChooseMessage type.
     */
    public Observable<Object> getVideoItem() {
        return Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                int page = 0;
                // 逐页读取并发送到页面，直到某一页为空就结束
                while (true) {
                    List<MediaItem> items = mLocal.getVideoItems(page);
                    if (items.size() == 0)
                        break;
                    ImageChooseMessage message = new ImageChooseMessage();
                    message.items = items;
                    RxBus.getDefault().post(message);
                    page++;
                }

            }
        });
    }
}
