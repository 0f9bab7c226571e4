package com.syvolin.base.event;

/**
 * Posted when the account's baby-care service status was loaded again; status says whether the
 * device list's kit header should show.
 */
public class BabyServiceEvent {
    public final boolean status;

    private BabyServiceEvent(boolean status) {
        this.status = status;
    }

    public static BabyServiceEvent create(boolean status) {
        return new BabyServiceEvent(status);
    }

    public boolean getStatus() {
        return status;
    }
}
