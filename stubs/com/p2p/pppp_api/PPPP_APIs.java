// Stand-in for the TNP (PPPP) P2P SDK's Java binding (com.p2p.pppp_api), which no registry serves:
// the process-wide initialise/deinitialise of the library and sessions to a device by its id. Nothing
// native is loaded and nothing goes over the network: a session reaches the StandInCamera registered
// under the device id in this process. The device speaks over numbered channels, each a byte stream:
// channel 0 carries IO-control messages both ways as [type int32][length int32][payload], channels 1
// (video) and 2 (audio) carry the device's frames as [frame number int64][FRAMEINFO][length
// int32][data], all little-endian. The stand-in answers with the SDK's result codes.
package com.p2p.pppp_api;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.StandInCamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class PPPP_APIs {
    public static final int ERROR_PPPP_SUCCESSFUL = 0;
    public static final int ERROR_PPPP_NOT_INITIALIZED = -1;
    public static final int ERROR_PPPP_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPPP_TIME_OUT = -3;
    public static final int ERROR_PPPP_INVALID_ID = -4;
    public static final int ERROR_PPPP_INVALID_PARAMETER = -5;
    public static final int ERROR_PPPP_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPPP_SESSION_CLOSED_CALLED = -14;

    public static final byte CHANNEL_IOCTRL = 0;
    public static final byte CHANNEL_VIDEO = 1;
    public static final byte CHANNEL_AUDIO = 2;

    private static boolean initialized = false;
    private static int nextHandle = 0;
    private static final Map<Integer, Session> sessions = new HashMap<>();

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

    /**
     * Connects to a device through the server the server string names: a session handle of 0
     * or more, or ERROR_PPPP_NOT_INITIALIZED, ERROR_PPPP_INVALID_PARAMETER (no server string),
     * ERROR_PPPP_INVALID_ID (no such device) or ERROR_PPPP_TIME_OUT (a server the device is not
     * reached through: StandInCamera.reachableThrough). The stand-in does not check the license key.
     */
    public static synchronized int PPPP_ConnectByServer(String did, byte enableLanSearch, int udpPort,
                                                        String serverString, String licenseKey) {
        if (!initialized) {
            return ERROR_PPPP_NOT_INITIALIZED;
        }
        if (serverString == null || serverString.isEmpty()) {
            return ERROR_PPPP_INVALID_PARAMETER;
        }
        StandInCamera camera = StandInCamera.find(did);
        if (camera == null) {
            return ERROR_PPPP_INVALID_ID;
        }
        if (!camera.isReachableThrough(serverString)) {
            return ERROR_PPPP_TIME_OUT;
        }
        int handle = nextHandle++;
        sessions.put(handle, new Session(camera));
        return handle;
    }

    /** Writes to a channel: the number of bytes written, or an error code. */
    public static int PPPP_Write(int handle, byte channel, byte[] data, int size) {
        Session session = session(handle);
        if (session == null) {
            return ERROR_PPPP_INVALID_SESSION_HANDLE;
        }
        if (channel == CHANNEL_IOCTRL) {
            session.toCamera(data, size);
        }
        return size;
    }

    /**
     * Reads size[0] bytes of a channel into data, waiting at most timeoutMs. On
     * ERROR_PPPP_TIME_OUT, size[0] holds the number of bytes that were read.
     */
    public static int PPPP_Read(int handle, byte channel, byte[] data, int[] size, int timeoutMs) {
        Session session = session(handle);
        if (session == null) {
            return ERROR_PPPP_INVALID_SESSION_HANDLE;
        }
        return session.pipes[channel].read(data, size, timeoutMs);
    }

    public static int PPPP_Close(int handle) {
        Session session;
        synchronized (PPPP_APIs.class) {
            session = sessions.remove(handle);
        }
        if (session == null) {
            return ERROR_PPPP_INVALID_SESSION_HANDLE;
        }
        session.close();
        return ERROR_PPPP_SUCCESSFUL;
    }

    private static synchronized Session session(int handle) {
        return sessions.get(handle);
    }

    /** One channel's bytes from the device, waiting to be read. */
    private static class Pipe {
        private byte[] buffer = new byte[4096];
        private int length = 0;
        private boolean closed = false;

        synchronized void write(byte[] data) {
            if (length + data.length > buffer.length) {
                byte[] larger = new byte[Math.max(buffer.length * 2, length + data.length)];
                System.arraycopy(buffer, 0, larger, 0, length);
                buffer = larger;
            }
            System.arraycopy(data, 0, buffer, length, data.length);
            length += data.length;
            notifyAll();
        }

        synchronized int read(byte[] data, int[] size, int timeoutMs) {
            int wanted = size[0];
            long deadline = System.currentTimeMillis() + timeoutMs;
            long left = timeoutMs;
            while (length < wanted && !closed && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                left = deadline - System.currentTimeMillis();
            }
            int count = Math.min(length, wanted);
            System.arraycopy(buffer, 0, data, 0, count);
            System.arraycopy(buffer, count, buffer, 0, length - count);
            length -= count;
            size[0] = count;
            if (count == wanted) {
                return ERROR_PPPP_SUCCESSFUL;
            }
            return closed ? ERROR_PPPP_SESSION_CLOSED_CALLED : ERROR_PPPP_TIME_OUT;
        }

        synchronized void close() {
            closed = true;
            notifyAll();
        }
    }

    private static class Session implements StandInCamera.Link {
        final Pipe[] pipes = {new Pipe(), new Pipe(), new Pipe()};
        private final StandInCamera.Session camera;
        private final ByteBuffer pending = ByteBuffer.allocate(64 * 1024).order(ByteOrder.LITTLE_ENDIAN);

        Session(StandInCamera device) {
            camera = device.open(this);
        }

        /** Collects the client's channel-0 bytes and hands each whole message to the device. */
        synchronized void toCamera(byte[] data, int size) {
            pending.put(data, 0, size);
            pending.flip();
            while (pending.remaining() >= 8) {
                int type = pending.getInt(pending.position());
                int length = pending.getInt(pending.position() + 4);
                if (pending.remaining() < 8 + length) {
                    break;
                }
                pending.position(pending.position() + 8);
                byte[] payload = new byte[length];
                pending.get(payload);
                camera.send(type, payload);
            }
            pending.compact();
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            pipes[CHANNEL_IOCTRL].write(ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(type).putInt(data.length).put(data).array());
        }

        @Override
        public void onFrame(AVFrame frame) {
            byte[] info = frame.getFrameInfo();
            byte[] message = ByteBuffer.allocate(12 + info.length + frame.frmData.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(frame.getFrmNo()).put(info).putInt(frame.frmData.length).put(frame.frmData).array();
            pipes[frame.getCodecId() == AVFrame.MEDIA_CODEC_AUDIO_PCM ? CHANNEL_AUDIO : CHANNEL_VIDEO].write(message);
        }

        void close() {
            camera.close();
            for (Pipe pipe : pipes) {
                pipe.close();
            }
        }
    }
}
