/*
 * A publish bus for the whole process: post pushes any object into one serialized subject, and
 * toObservable filters that single stream by class. A subscriber sees only events of its type that
 * are posted after it subscribes, since nothing is replayed.
 */
package com.evrovan.teemo.r1.bus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus (RxJava 1). Subscribers pick their events by class.
 */
public class RxBus {

    /**
     * volatile lets the double-checked lazy creation in getDefault publish a fully built instance
     * to other threads.
     */
    private static volatile RxBus defaultInstance;

    private final Subject<Object, Object> bus;

    public RxBus() {
        // SerializedSubject lets post be called from several threads at once; PublishSubject gives
        // late subscribers nothing that was posted before they subscribed.
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    /**
     * Posts the event after delayMillis milliseconds.
     */
    public void postDelay(final Object o, long delayMillis) {
        // timer emits once on RxJava's computation scheduler by default, so the delayed event is
        // posted from that thread, not from the caller's.
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        post(o);
                    }
                });
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType also passes subclasses of eventType, so a subscriber to a base class receives
        // every subclass event.
        return bus.ofType(eventType);
    }
}
