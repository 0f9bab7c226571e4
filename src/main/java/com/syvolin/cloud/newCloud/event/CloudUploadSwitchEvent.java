package com.syvolin.cloud.newCloud.event;

/**
 * Posted on the EventBus when the cloud upload switch of a camera was changed on the server
 * (CloudMyFragment). It carries no data.
 */
public class CloudUploadSwitchEvent {
}
