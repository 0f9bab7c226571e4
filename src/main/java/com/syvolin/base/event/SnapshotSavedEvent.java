package com.syvolin.base.event;

/**
 * Posted on the RxBus when a snapshot of the video was saved to the album.
 */
public class SnapshotSavedEvent {
}
