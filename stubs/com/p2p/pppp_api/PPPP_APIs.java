// Stand-in for the TNP (PPPP) P2P SDK's Java binding (com.p2p.pppp_api), which no registry serves:
// the process-wide initialise/deinitialise of the library. Nothing native is loaded; the stand-in
// only keeps whether the library is up and answers with the SDK's result codes.
package com.p2p.pppp_api;

public class PPPP_APIs {
    public static final int ERROR_PPPP_SUCCESSFUL = 0;
    public static final int ERROR_PPPP_NOT_INITIALIZED = -1;
    public static final int ERROR_PPPP_ALREADY_INITIALIZED = -2;

    private static boolean initialized = false;

    /**
     * Brings the library up once per process; a second call while up answers
     * ERROR_PPPP_ALREADY_INITIALIZED.
     */
    public static synchronized int PPPP_Initialize(byte[] initString) {
        if (initialized) {
            return ERROR_PPPP_ALREADY_INITIALIZED;
        }
        initialized = true;
        return ERROR_PPPP_SUCCESSFUL;
    }

    /**
     * Releases what PPPP_Initialize brought up; a call while not up answers
     * ERROR_PPPP_NOT_INITIALIZED.
     */
    public static synchronized int PPPP_DeInitialize() {
        if (!initialized) {
            return ERROR_PPPP_NOT_INITIALIZED;
        }
        initialized = false;
        return ERROR_PPPP_SUCCESSFUL;
    }
}
