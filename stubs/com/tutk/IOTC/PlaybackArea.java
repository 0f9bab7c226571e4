// Stand-in for the camera's SD-card playback requests that StandInCamera's own switch does not
// answer: the alerts recorded on the card (motion, sound, ...) of a time range, which the player
// lists by day. Each alert is also an event of the camera's recording, so seeking to its time
// plays it (IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, answered by StandInCamera).
package com.tutk.IOTC;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlAlertEventsResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetValueReq;

import java.util.ArrayList;
import java.util.List;

public class PlaybackArea implements StandInCamera.Area {
    private final StandInCamera camera;
    /** Alert times in seconds and their types, in the order recorded. */
    private final List<long[]> alerts = new ArrayList<>();

    public PlaybackArea(StandInCamera camera) {
        this.camera = camera;
    }

    /** Records an alert of a type on the SD card, with its recording of lengthSeconds. */
    public void addAlert(long startMs, int lengthSeconds, int type) {
        camera.addEvent(startMs, lengthSeconds);
        synchronized (this) {
            alerts.add(new long[]{startMs / 1000, type});
        }
    }

    @Override
    public synchronized byte[] answer(int type, byte[] data) {
        if (type != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ALERT_EVENTS_REQ) {
            return null;
        }
        SMsgAVIoctrlSetValueReq range = AVIOCTRLDEFs.parse(new SMsgAVIoctrlSetValueReq(), data);
        List<long[]> found = new ArrayList<>();
        for (long[] alert : alerts) {
            if (alert[0] >= range.value && alert[0] <= range.param) {
                found.add(alert);
            }
        }
        SMsgAVIoctrlAlertEventsResp reply = new SMsgAVIoctrlAlertEventsResp();
        reply.times = new long[found.size()];
        reply.types = new int[found.size()];
        for (int k = 0; k < found.size(); k++) {
            reply.times[k] = found.get(k)[0];
            reply.types[k] = (int) found.get(k)[1];
        }
        return reply.toByteArray();
    }
}
