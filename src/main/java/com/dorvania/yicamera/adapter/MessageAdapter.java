package com.dorvania.yicamera.adapter;

/**
 * The message list's adapter type: BaseMessageFragment keeps its deviceAdapter as one and sets
 * the item press listener on it; the screens that extend the fragment give the rows.
 */
public abstract class MessageAdapter extends BaseDeviceAdapter {

    public MessageAdapter(int layoutId) {
        super(layoutId);
    }
}
