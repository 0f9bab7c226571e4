package com.tutk.IOTC;

import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_CALL_PTZ_PRESET_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEL_PTZ_PRESET_REQ;

/**
 * Stand-in for the camera's PTZ presets beyond adding one (StandInCamera's switch): turning the
 * head to a saved preset (the last one called is kept) and deleting a preset from the camera's
 * list (the reply's value is the index, or -1 when the camera had none of that index). A test
 * gives the camera presets with addPreset.
 */
public class PtzArea implements StandInCamera.Area {
    private final StandInCamera camera;
    private int calledPreset;

    public PtzArea(StandInCamera camera) {
        this.camera = camera;
    }

    /** The index of the preset the head was last turned to, 0 before any. */
    public synchronized int calledPreset() {
        return calledPreset;
    }

    /** Saves a preset of this index, as the camera's own add does (a test's camera holding presets). */
    public void addPreset(int index) {
        synchronized (camera) {
            camera.liveSettings().presets.add(index);
        }
    }

    @Override
    public synchronized byte[] answer(int type, byte[] data) {
        int index = AVIOCTRLDEFs.parse(new AVIOCTRLDEFs.SMsgAVIoctrlSetValueReq(), data).value;
        switch (type) {
            case IOTYPE_USER_IPCAM_CALL_PTZ_PRESET_REQ:
                if (camera.liveSettings().presets.contains(index)) {
                    calledPreset = index;
                }
                return null;
            case IOTYPE_USER_IPCAM_DEL_PTZ_PRESET_REQ:
                boolean removed = camera.liveSettings().presets.remove(Integer.valueOf(index));
                return new AVIOCTRLDEFs.SMsgAVIoctrlValueResp(0, removed ? index : -1).toByteArray();
            default:
                return null;
        }
    }
}
