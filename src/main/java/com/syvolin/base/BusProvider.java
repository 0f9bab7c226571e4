package com.syvolin.base;

/**
 * The app's event bus under the name the player posts through: {@link EventBus} itself.
 */
public class BusProvider {
    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
