package com.syvolin.base.event;

/**
 * The account's scene as the cloud last reported it (the app's bean.SceneInfo).
 */
public class SceneEvent {
    public final Object info;

    public SceneEvent(Object info) {
        this.info = info;
    }
}
