package com.syvolin.base.event;

/**
 * Posted on EventBus when a device's settings were changed on a settings screen, so the screens
 * that show them read them again.
 */
public class DeviceSettingChangedEvent {
}
