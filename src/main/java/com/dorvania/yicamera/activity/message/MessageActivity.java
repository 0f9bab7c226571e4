package com.dorvania.yicamera.activity.message;

/**
 * The messages entry of the Discover tab: the account's device-state messages, listed and marked
 * read as DeviceStateMessageActivity does (the tab calls MessageHelper.onOpenMessages first).
 */
public class MessageActivity extends DeviceStateMessageActivity {
}
