package com.syvolin.cloud.newCloud.event;

/**
 * Posted on the RxBus when a cloud video download starts; the main screen shows its download
 * notification. It carries no data.
 */
public class CloudDownloadEvent {
}
