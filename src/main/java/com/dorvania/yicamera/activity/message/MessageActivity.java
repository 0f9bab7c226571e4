package com.dorvania.yicamera.activity.message;

/**
 * The messages entry of the Discover tab: the account's notifications, listed and marked read as
 * NotificationActivity does (the tab calls MessageHelper.onOpenMessages first).
 */
public class MessageActivity extends NotificationActivity {
}
