package com.syvolin.camera.sdk;

import com.p2p.pppp_api.PPPP_APIs;
import com.tutk.IOTC.AVFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jni.AudioProcessor;

/**
 * A camera reached through the TNP (PPPP) library, which DeviceManager.initTnp brings up. The
 * session goes through the TNP server named by the camera's server string
 * (updateTnpConnectInfo). IO-control messages travel on channel 0 as [type][length][payload],
 * video and audio frames come on channels 1 and 2 as [frame number][FRAMEINFO][length][data],
 * little-endian; a reading thread per channel hands them on.
 */
public class AntsCameraTnp extends AntsCamera {
    private static final int READ_TIMEOUT_MS = 1000;

    private volatile int handle = -1;
    private volatile AudioProcessor audioProcess;

    public AntsCameraTnp(P2PDevice device) {
        super(device);
    }

    @Override
    public int getCameraType() {
        return 2;
    }

    @Override
    public String getCameraTypeDes() {
        return "TNP";
    }

    /** The echo canceller shared with the audio player while talking on an Mstar camera. */
    public void setAudioProcess(AudioProcessor audioProcess) {
        this.audioProcess = audioProcess;
    }

    @Override
    protected int openSession(final int token) {
        int session = PPPP_APIs.PPPP_ConnectByServer(device.p2pid, (byte) 1, 0, device.tnpServerString, getTnpLicenseKey());
        if (session < 0) {
            return session;
        }
        handle = session;
        for (byte channel = PPPP_APIs.CHANNEL_IOCTRL; channel <= PPPP_APIs.CHANNEL_AUDIO; channel++) {
            final byte readChannel = channel;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    read(session, readChannel, token);
                }
            }, "tnp-read-" + device.uid + "-" + channel).start();
        }
        return 0;
    }

    /** Reads one channel's messages until the session closes. */
    private void read(int session, byte channel, int token) {
        byte[] header = new byte[channel == PPPP_APIs.CHANNEL_IOCTRL ? 8 : 12 + AVFrame.FRAMEINFO_SIZE];
        while (readFully(session, channel, header)) {
            ByteBuffer head = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            if (channel == PPPP_APIs.CHANNEL_IOCTRL) {
                int type = head.getInt();
                byte[] payload = readBody(session, channel, head.getInt());
                if (payload == null) {
                    return;
                }
                onIOCtrlReceived(token, type, payload);
            } else {
                long frameNo = head.getLong();
                byte[] info = new byte[AVFrame.FRAMEINFO_SIZE];
                head.get(info);
                byte[] data = readBody(session, channel, head.getInt());
                if (data == null) {
                    return;
                }
                onFrameReceived(token, new AVFrame(frameNo, info, data));
            }
        }
    }

    /** The length bytes that follow a header; null for a negative length or once the session is closed. */
    private byte[] readBody(int session, byte channel, int length) {
        if (length < 0) {
            return null;
        }
        byte[] body = new byte[length];
        return readFully(session, channel, body) ? body : null;
    }

    /** Reads exactly buffer.length bytes; false once the session is closed. */
    private boolean readFully(int session, byte channel, byte[] buffer) {
        int offset = 0;
        while (offset < buffer.length) {
            int[] size = {buffer.length - offset};
            byte[] part = new byte[size[0]];
            int result = PPPP_APIs.PPPP_Read(session, channel, part, size, READ_TIMEOUT_MS);
            System.arraycopy(part, 0, buffer, offset, size[0]);
            offset += size[0];
            if (result < 0 && result != PPPP_APIs.ERROR_PPPP_TIME_OUT) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int sendIOCtrl(int type, byte[] data) {
        byte[] message = ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(type).putInt(data.length).put(data).array();
        int result = PPPP_APIs.PPPP_Write(handle, PPPP_APIs.CHANNEL_IOCTRL, message, message.length);
        return result < 0 ? result : 0;
    }

    @Override
    protected void closeSession() {
        int session = handle;
        handle = -1;
        if (session >= 0) {
            PPPP_APIs.PPPP_Close(session);
        }
    }

    @Override
    protected String getSessionMode() {
        return handle >= 0 ? "P2P" : "";
    }
}
