package com.syvolin.cloud.newCloud.event;

/**
 * TEMP shared (owned by part "services"): the event the cloud video screen listens for. Dropped
 * at merge for the owner's class.
 */
public class CloudUploadSwitchEvent {
}
