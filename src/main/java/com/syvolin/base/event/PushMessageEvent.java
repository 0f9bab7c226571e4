package com.syvolin.base.event;

/**
 * The push receiver's name for MiPushEvent: the same event, whose sub type the receiver fills
 * from the push's event type. Posted as this class, it reaches those who observe MiPushEvent.
 */
public class PushMessageEvent extends MiPushEvent {

    public void setEventType(String eventType) {
        setSubType(eventType);
    }
}
