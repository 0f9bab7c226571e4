// Stand-in for the TUTK IOTC P2P SDK (com.tutk.IOTC), which no registry serves: TutkCamera's
// process-wide init/uninit of the IOTC and AV modules. Nothing native is loaded; the stand-in only
// keeps whether the modules are up.
package com.tutk.IOTC;

public class TutkCamera {
    private static boolean initialized = false;

    /**
     * Brings up the IOTC and AV modules once per process; a second call while up does nothing.
     */
    public static synchronized void init() {
        initialized = true;
    }

    /**
     * Releases what init brought up; a call while not up does nothing.
     */
    public static synchronized void uninit() {
        initialized = false;
    }
}
