package com.dorvania.yicamera.base;

import com.dorvania.yicamera.db.MessageManager;

/**
 * What opening the message list does to the stored messages.
 */
public final class MessageHelper {
    private MessageHelper() {
    }

    /**
     * The user opens the messages: the stored ones count as read.
     */
    public static void onOpenMessages() {
        MessageManager.Companion.getInstance().markAllRead();
    }
}
