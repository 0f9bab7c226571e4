package com.syvolin.base.event;

/**
 * The Cove introduction (CoveVideoInstructionActivity) was skipped without opening its settings.
 */
public class SkipCoveEvent {
}
