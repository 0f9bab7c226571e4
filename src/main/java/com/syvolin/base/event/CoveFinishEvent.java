package com.syvolin.base.event;

/**
 * Ends the Cove arming flow: the by-pass countdown and the disarming screen close on it.
 */
public class CoveFinishEvent {
}
