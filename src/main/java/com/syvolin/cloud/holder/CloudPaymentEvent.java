package com.syvolin.cloud.holder;

/**
 * Posted on the EventBus when a purchase page reports a paid cloud service in a single-home build.
 * It carries no data.
 */
public class CloudPaymentEvent {
}
