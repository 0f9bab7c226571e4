// Stand-in for a doorbell camera's quick responses (see StandInCamera): the doorbell plays one of
// its recorded answer voices to the visitor when asked (IOTYPE_USER_IPCAM_PLAY_DOORBELL_VOICE_REQ,
// the voice's id) and answers with that id. It remembers the voices played, in order. Talking
// itself is the camera's speaker (StandInCamera.isSpeakerOn).
package com.tutk.IOTC;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

import java.util.ArrayList;
import java.util.List;

public class DoorbellArea implements StandInCamera.Area {
    private final List<String> played = new ArrayList<>();

    public DoorbellArea(StandInCamera camera) {
    }

    @Override
    public synchronized byte[] answer(int type, byte[] data) {
        if (type != IOTYPE_USER_IPCAM_PLAY_DOORBELL_VOICE_REQ) {
            return null;
        }
        SMsgAVIoctrlDoorBellPlayVoiceResp voice = AVIOCTRLDEFs.parse(new SMsgAVIoctrlDoorBellPlayVoiceResp(), data);
        played.add(voice.voiceId);
        return new SMsgAVIoctrlTextResp(0, voice.voiceId).toByteArray();
    }

    /** The ids of the voices played, oldest first. */
    public synchronized List<String> played() {
        return new ArrayList<>(played);
    }
}
