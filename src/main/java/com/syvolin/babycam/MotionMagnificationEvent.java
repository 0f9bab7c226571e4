package com.syvolin.babycam;

/**
 * Posted on the app's EventBus when the baby controller's heart button turns the player's motion
 * magnification (breathing view) on or off.
 */
public class MotionMagnificationEvent {
    public final boolean enable;

    public MotionMagnificationEvent(boolean enable) {
        this.enable = enable;
    }
}
