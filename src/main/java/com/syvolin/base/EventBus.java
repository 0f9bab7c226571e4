package com.syvolin.base;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus on a serialized PublishSubject. Events are delivered only to subscribers
 * present when they are posted; nothing is replayed.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * The same instance as getInstance().
     */
    public static EventBus getDefault() {
        return INSTANCE;
    }

    /**
     * May be called from any thread. Subscribers receive the event on the posting thread unless
     * they choose another scheduler.
     */
    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * Emits the posted events that are instances of eventType, subclasses included.
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    /**
     * The same stream as toObservable(eventType).
     */
    public <T> Observable<T> register(Class<T> eventType) {
        return toObservable(eventType);
    }

    /**
     * The same stream as toObservable(eventType).
     */
    public <T> Observable<T> observe(Class<T> eventType) {
        return toObservable(eventType);
    }
}
