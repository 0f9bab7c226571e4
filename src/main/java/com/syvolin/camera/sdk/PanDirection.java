package com.syvolin.camera.sdk;

import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * The directions the camera's head moves in, with the PTZ command codes sent for them.
 */
public enum PanDirection {
    PTZ_DIRECTION_UP(AVIOCTRLDEFs.AVIOCTRL_PTZ_UP),
    PTZ_DIRECTION_DOWN(AVIOCTRLDEFs.AVIOCTRL_PTZ_DOWN),
    PTZ_DIRECTION_LEFT(AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT),
    PTZ_DIRECTION_RIGHT(AVIOCTRLDEFs.AVIOCTRL_PTZ_RIGHT);

    private final int directionCode;

    PanDirection(int directionCode) {
        this.directionCode = directionCode;
    }

    public int getDirectionCode() {
        return directionCode;
    }
}
