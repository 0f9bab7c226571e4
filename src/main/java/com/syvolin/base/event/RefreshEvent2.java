package com.syvolin.base.event;

/**
 * Asks the device list to load again from the cloud. It carries no data.
 */
public class RefreshEvent2 {
    /** Posted by the H5 pages: whether a gateway's devices changed, and which model (0 w10, 1 n10, 2 n20/n30). */
    public boolean gatewayChanged;
    public int gatewayModel;

    public RefreshEvent2() {
    }

    public RefreshEvent2(boolean gatewayChanged, int gatewayModel) {
        this.gatewayChanged = gatewayChanged;
        this.gatewayModel = gatewayModel;
    }
}
