package com.syvolin.base;

import android.os.Handler;
import android.os.Looper;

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
     * May be called from any thread; subscribers receive the event on the main thread (the home
     * tab redraws from events posted where a request answered): at once when posted there, else
     * handed to it.
     */
    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.onNext(event);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> bus.onNext(event));
        }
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
