/*
 * Holds one process-wide event bus built on a PublishSubject.
 */
package com.dravolio.enterprise.common;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线：post 发出的事件（RxBusEvent）送给此刻所有订阅者，订阅之前发出的事件收不到
 */
public class RxBus {
    /**
     * volatile, together with the second null check inside the lock, makes concurrent first calls
     * share one instance.
     */
    private static volatile RxBus defaultInstance;
    /**
     * toSerialized lets post be called from several threads without overlapping onNext calls.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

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

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
