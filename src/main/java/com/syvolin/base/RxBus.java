package com.syvolin.base;

/**
 * The app-wide event bus under the name some screens use: the same bus as EventBus, so an event
 * posted on either reaches the observers of both.
 */
public final class RxBus {

    private RxBus() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
