package com.syvolin.base;

import io.reactivex.Observable;

/**
 * TEMP shared (owned by part "services"): only what the cloud video screen calls, over the
 * app's EventBus. Dropped at merge for the owner's class.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getInstance().post(event);
    }

    public <T> Observable<T> register(Class<T> eventType) {
        return EventBus.getInstance().toObservable(eventType);
    }
}
