package com.syvolin.base.event;

/**
 * Posted on the EventBus when the pairing flow starts over from one of its steps
 * (ResetCameraActivity): the pairing screens still open (waiting, binding result, diagnosis,
 * proposal) close themselves.
 */
public class ConnectionExitEvent {
}
