/*
 * Process-wide event bus built on one subject. post pushes an event to every current subscriber,
 * and toObserverable hands out that stream limited by a lifecycle transformer.
 */
package com.evtato.hqb.rx;

import com.trello.rxlifecycle.LifecycleTransformer;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 应用内事件总线：post发送事件，toObserverable按界面生命周期订阅
 */
public class RxBus {
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance.
     */
    private static volatile RxBus instance;
    /**
     * PublishSubject delivers only events posted after subscribing, and wrapping it in
     * SerializedSubject lets post be called from several threads.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<Object, Object>(PublishSubject.create());

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * 订阅事件，界面销毁时(bindUntilEvent)自动取消
     */
    @SuppressWarnings("unchecked")
    public Observable<Object> toObserverable(LifecycleTransformer transformer) {
        return bus.compose(transformer);
    }
}
