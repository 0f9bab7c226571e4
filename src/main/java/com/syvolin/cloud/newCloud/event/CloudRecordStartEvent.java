package com.syvolin.cloud.newCloud.event;

/**
 * Posted on the EventBus when a cloud recording download is accepted, before its video URL is
 * fetched. It carries no data.
 */
public class CloudRecordStartEvent {
}
