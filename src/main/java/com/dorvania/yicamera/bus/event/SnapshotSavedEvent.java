package com.dorvania.yicamera.bus.event;

/**
 * Posted on EventBus when the player has written a camera's last snapshot (the device list's
 * cover). It carries no data.
 */
public class SnapshotSavedEvent {
}
