// Stand-in for the TUTK IOTC P2P SDK (com.tutk.IOTC), which no registry serves: TutkCamera's
// process-wide init/uninit of the IOTC and AV modules, and one client session to a camera by uid.
// Nothing native is loaded and nothing goes over the network: a session reaches the StandInCamera
// registered under the uid in this process, sends it IO-control requests and receives its replies
// and frames on the camera's thread, as the SDK's receive threads would deliver them.
package com.tutk.IOTC;

public class TutkCamera {
    /** IOTC and AV error codes the session answers with. */
    public static final int IOTC_ER_UNLICENSE = -10;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;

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

    private static synchronized boolean isInitialized() {
        return initialized;
    }

    /** What a session receives from the camera. */
    public interface Listener {
        void receiveIOCtrl(int type, byte[] data);

        void receiveFrame(AVFrame frame);
    }

    private final String uid;
    private StandInCamera.Session session;

    public TutkCamera(String uid) {
        this.uid = uid;
    }

    /**
     * Opens the session: 0 when the camera was reached, IOTC_ER_NOT_INITIALIZED before init, or
     * IOTC_ER_UNLICENSE when no camera has this uid.
     */
    public synchronized int connect(final Listener listener) {
        if (!isInitialized()) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        StandInCamera camera = StandInCamera.find(uid);
        if (camera == null) {
            return IOTC_ER_UNLICENSE;
        }
        session = camera.open(new StandInCamera.Link() {
            @Override
            public void onIOCtrl(int type, byte[] data) {
                listener.receiveIOCtrl(type, data);
            }

            @Override
            public void onFrame(AVFrame frame) {
                listener.receiveFrame(frame);
            }
        });
        return 0;
    }

    /** How the session reaches the camera: always the local network here. */
    public String getSessionMode() {
        return "LAN";
    }

    /** Sends an IO-control request: 0, or AV_ER_INVALID_SID when no session is open. */
    public synchronized int sendIOCtrl(int type, byte[] data) {
        if (session == null) {
            return AV_ER_INVALID_SID;
        }
        session.send(type, data);
        return 0;
    }

    public synchronized void disconnect() {
        if (session != null) {
            session.close();
            session = null;
        }
    }
}
