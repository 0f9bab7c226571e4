package com.syvolin.camera.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvolin.base.BaseApplication;
import com.syvolin.log.AntsLog;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.tutk.IOTC.TutkCamera;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

/**
 * A camera reached over P2P, through the TUTK library; AntsCameraTnp reaches it through TNP. There
 * is one per camera (AntsCameraManage). connect() opens a session, takes the nonce the camera gives
 * it and logs in with the password proved against that nonce; a refused password closes the
 * session and is reported to the listeners and to the process-wide handler set with
 * registerPasswordErrorHandler. Play, listen and talk requests made before the camera is connected
 * take effect once it is. Listeners are told everything on the main thread.
 */
public class AntsCamera {
    private static final String TAG = "AntsCamera";

    static final String ACCOUNT = "admin";
    static final long CONNECT_TIMEOUT_MS = 15000L;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private static volatile PasswordErrorListener passwordErrorListener;

    /**
     * Sets the handler told when any camera refuses its password. There is one for the whole
     * process, so a later call replaces the earlier handler.
     */
    public static void registerPasswordErrorHandler(PasswordErrorListener listener) {
        passwordErrorListener = listener;
    }

    /** What the camera has told about itself. */
    public static class CameraInfo {
        /** The last device info the camera sent, null before the first. */
        public volatile SMsgAVIoctrlDeviceInfoResp deviceInfo;
        /** The firmware version doGetCameraVersion last answered, null before. */
        public volatile String firmwareVersion;
    }

    /** The connection's session. */
    public static class SessionInfo {
        /** How the session reaches the camera, such as "LAN", "P2P" or "Relay"; empty while none is open. */
        public String modeDes;

        SessionInfo(String modeDes) {
            this.modeDes = modeDes;
        }
    }

    protected final P2PDevice device;
    private volatile String password;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Runs the session's work in order: opening, sending, closing. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<AntsCameraListener> listeners = new CopyOnWriteArrayList<>();
    private final CameraCommandHelper commandHelper = new CameraCommandHelper(this);
    private final CameraInfo cameraInfo = new CameraInfo();

    private int state = STATE_DISCONNECTED;
    /** Counts sessions; what an earlier session still delivers is dropped. */
    private int session = 0;
    private volatile int progress = 0;

    private boolean playing;
    private boolean paused;
    private long startTime;
    private int resolution = 2;
    private boolean listening;
    private int speakingMode = -1;
    private volatile AVFrame lastAvFrame;
    /** The frame the video info was last reported for, null until a stream's first frame. */
    private AVFrame infoFrame;

    private volatile String tnpLicenseKey;
    private volatile TutkCamera tutk;
    /** Set when a connect fails, cleared by the next connect or a disconnect. */
    private boolean failed;

    public AntsCamera(P2PDevice device) {
        this.device = device;
        this.password = device.password;
    }

    public String getUID() {
        return device.uid;
    }

    public String getDeviceModel() {
        return device.model;
    }

    /** 1 for TUTK, 2 for TNP. */
    public int getCameraType() {
        return 1;
    }

    public String getCameraTypeDes() {
        return "TUTK";
    }

    public CameraCommandHelper getCommandHelper() {
        return commandHelper;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /** The last video frame received, null before the first. */
    public AVFrame getLastAvFrame() {
        return lastAvFrame;
    }

    public synchronized boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    /** The last connect failed and none was started since: a command has no connection to wait for. */
    synchronized boolean hasFailed() {
        return state == STATE_DISCONNECTED && failed;
    }

    public int getConnectingProgress() {
        return progress;
    }

    public SessionInfo getSessionInfo() {
        return new SessionInfo(isConnected() ? getSessionMode() : "");
    }

    public void setAntsCameraListener(AntsCameraListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** False when the listener was not set. */
    public boolean removeAntsCameraListener(AntsCameraListener listener) {
        return listeners.remove(listener);
    }

    // ---- password

    public boolean isSamePasswrod(String password) {
        return TextUtils.equals(this.password, password);
    }

    /** Sets the password for the next login, without touching the connection. */
    public void updatePasswordOnly(String password) {
        this.password = password;
    }

    /** Sets the password and, when a connection is up or underway, connects again with it. */
    public void updatePassword(String password) {
        this.password = password;
        boolean reconnect;
        synchronized (this) {
            reconnect = state != STATE_DISCONNECTED;
        }
        if (reconnect) {
            disconnect();
            connect();
        }
    }

    /** The TNP server string and license key the camera is reached through. */
    public void updateTnpConnectInfo(String serverString, String licenseKey) {
        device.tnpServerString = serverString;
        tnpLicenseKey = licenseKey;
    }

    /** The license key updateTnpConnectInfo gave, or else the device's. */
    protected String getTnpLicenseKey() {
        return tnpLicenseKey != null ? tnpLicenseKey : device.licenseKey;
    }

    static String proof(String password, String nonce) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(((password == null ? "" : password) + nonce).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- connection

    /** Connects unless a connection is up or underway. */
    public void connect() {
        final int token;
        synchronized (this) {
            if (state != STATE_DISCONNECTED) {
                return;
            }
            state = STATE_CONNECTING;
            failed = false;
            token = ++session;
        }
        progress = 0;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int result = openSession(token);
                if (result < 0) {
                    fail(token, result, false);
                    return;
                }
                reportProgress(token, 25);
                sendNow(IOTYPE_USER_IPCAM_GET_NONCE_REQ, new byte[0]);
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (AntsCamera.this) {
                    if (session != token || state != STATE_CONNECTING) {
                        return;
                    }
                }
                fail(token, TutkCamera.AV_ER_TIMEOUT, false);
            }
        }, CONNECT_TIMEOUT_MS);
    }

    /**
     * Connects, or on a connection that is up logs in again on the same session with a fresh
     * nonce, so a password changed since is proved without stopping the stream.
     */
    public void connectWithUpdateNonce() {
        if (isConnected()) {
            send(IOTYPE_USER_IPCAM_GET_NONCE_REQ, new byte[0]);
        } else {
            connect();
        }
    }

    public void disconnect() {
        disconnect(null);
    }

    /**
     * Closes the connection; the stream, listening and talking end with it. Commands still waiting
     * fail. The callback, if any, is then given the uid.
     */
    public void disconnect(final CameraCommandHelper.OnCommandResponse<String> callback) {
        synchronized (this) {
            state = STATE_DISCONNECTED;
            failed = false;
            session++;
            playing = false;
            paused = false;
            listening = false;
            speakingMode = -1;
        }
        progress = 0;
        commandHelper.failAll(TutkCamera.AV_ER_INVALID_SID);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                closeSession();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(device.uid);
                        }
                    });
                }
            }
        });
    }

    private void fail(int token, final int errorCode, final boolean passwordRefused) {
        final int reached;
        synchronized (this) {
            if (session != token || state == STATE_DISCONNECTED) {
                return;
            }
            state = STATE_DISCONNECTED;
            failed = true;
            session++;
            reached = progress;
        }
        progress = 0;
        AntsLog.d(TAG, "connect " + device.uid + " failed at " + reached + ": " + errorCode);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                closeSession();
            }
        });
        commandHelper.failAll(errorCode);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AntsCameraListener listener : listeners) {
                    if (passwordRefused) {
                        listener.receivePasswordError(reached, errorCode);
                    } else {
                        listener.receiveErrorState(getCameraTypeDes(), reached, errorCode);
                    }
                }
                PasswordErrorListener handler = passwordErrorListener;
                if (passwordRefused && handler != null) {
                    handler.onPasswordError(device.uid);
                }
            }
        });
    }

    private void reportProgress(int token, final int percent) {
        synchronized (this) {
            if (session != token) {
                return;
            }
        }
        progress = percent;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AntsCameraListener listener : listeners) {
                    listener.receiveConnectingProgress(percent);
                }
            }
        });
    }

    private void onLoggedIn(int token) {
        synchronized (this) {
            if (session != token || state != STATE_CONNECTING) {
                return;
            }
            state = STATE_CONNECTED;
        }
        reportProgress(token, 100);
        final String mode = getSessionMode();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int network = networkType();
                for (AntsCameraListener listener : listeners) {
                    listener.receiveConnectSuccess();
                    listener.receiveP2pTypeInfo(mode, network);
                }
            }
        });
        commandHelper.flush();
        boolean start;
        boolean audio;
        boolean speak;
        synchronized (this) {
            start = playing && !paused;
            audio = listening;
            speak = speakingMode >= 0;
        }
        if (start) {
            sendStart();
        } else if (audio) {
            send(IOTYPE_USER_IPCAM_AUDIOSTART, new byte[0]);
        }
        if (speak) {
            send(IOTYPE_USER_IPCAM_SPEAKERSTART, new byte[0]);
        }
    }

    private int networkType() {
        Context context = BaseApplication.getInstance();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    // ---- what the session delivers, on the library's threads

    /** An IO-control message arrived on the session counted as token. */
    protected final void onIOCtrlReceived(int token, int type, byte[] data) {
        synchronized (this) {
            if (session != token) {
                return;
            }
        }
        if (type == IOTYPE_USER_IPCAM_GET_NONCE_REQ + 1) {
            String nonce = AVIOCTRLDEFs.parse(new SMsgAVIoctrlNonceResp(), data).nonce;
            if (!isConnected()) {
                reportProgress(token, 50);
            }
            sendNow(IOTYPE_USER_IPCAM_LOGIN_REQ, new SMsgAVIoctrlLoginReq(ACCOUNT, proof(password, nonce)).toByteArray());
        } else if (type == IOTYPE_USER_IPCAM_LOGIN_REQ + 1) {
            int result = AVIOCTRLDEFs.parse(new SMsgAVIoctrlValueResp(), data).result;
            if (result == 0) {
                onLoggedIn(token);
            } else {
                failConnected(token, result);
            }
        } else {
            commandHelper.onReply(type, data);
        }
    }

    /** A refused login ends the connection whether or not it was up. */
    private void failConnected(int token, int errorCode) {
        synchronized (this) {
            if (state == STATE_CONNECTED) {
                state = STATE_CONNECTING;
            }
        }
        fail(token, errorCode, true);
    }

    /** A frame arrived on the session counted as token. */
    protected final void onFrameReceived(int token, final AVFrame frame) {
        final boolean infoChanged;
        synchronized (this) {
            if (session != token) {
                return;
            }
            if (!frame.isVideo()) {
                if (!listening) {
                    return;
                }
                infoChanged = false;
            } else {
                if (!playing || paused) {
                    return;
                }
                lastAvFrame = frame;
                infoChanged = infoFrame == null || infoFrame.liveFlag != frame.liveFlag
                        || infoFrame.getVideoWidth() != frame.getVideoWidth();
                if (infoChanged) {
                    infoFrame = frame;
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AntsCameraListener listener : listeners) {
                    if (!frame.isVideo()) {
                        listener.receiveAudioFrameData(frame);
                        continue;
                    }
                    if (infoChanged) {
                        listener.receiveVideoInfoChanged(frame);
                    }
                    listener.receiveVideoFrameData(frame);
                }
            }
        });
    }

    // ---- sending

    /** Sends a request if the camera is connected. */
    void send(int type, byte[] data) {
        if (isConnected()) {
            sendNow(type, data);
        }
    }

    private void sendNow(final int type, final byte[] data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final int result = sendIOCtrl(type, data);
                if (result < 0) {
                    commandHelper.onSendFailed(type, result);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (AntsCameraListener listener : listeners) {
                                listener.receiveSendIOError(type, result);
                            }
                        }
                    });
                }
            }
        });
    }

    // ---- the session, overridden by AntsCameraTnp; called on the worker thread

    /** Opens a session whose messages and frames are delivered tagged with token; 0 or an error code. */
    protected int openSession(final int token) {
        TutkCamera camera = new TutkCamera(device.p2pid);
        int result = camera.connect(new TutkCamera.Listener() {
            @Override
            public void receiveIOCtrl(int type, byte[] data) {
                onIOCtrlReceived(token, type, data);
            }

            @Override
            public void receiveFrame(AVFrame frame) {
                onFrameReceived(token, frame);
            }
        });
        if (result == 0) {
            tutk = camera;
        }
        return result;
    }

    protected int sendIOCtrl(int type, byte[] data) {
        TutkCamera camera = tutk;
        return camera == null ? TutkCamera.AV_ER_INVALID_SID : camera.sendIOCtrl(type, data);
    }

    protected void closeSession() {
        TutkCamera camera = tutk;
        tutk = null;
        if (camera != null) {
            camera.disconnect();
        }
    }

    protected String getSessionMode() {
        TutkCamera camera = tutk;
        return camera == null ? "" : camera.getSessionMode();
    }

    // ---- stream

    /** Clears the play position back to live and forgets the last frame. */
    public synchronized void reset() {
        startTime = 0;
        paused = false;
        lastAvFrame = null;
        infoFrame = null;
    }

    /** The recording time in ms the next startPlay starts from; 0 for live. */
    public synchronized void setStartPlayTime(long timeMs) {
        startTime = timeMs;
    }

    /** The resolution the next stream is asked for: 1 HD, 2 SD. */
    public synchronized void setResolutionType(int resolution) {
        this.resolution = resolution;
    }

    /** Whether streams start with audio. */
    public synchronized void setEnableListening(boolean enable) {
        listening = enable;
    }

    public void startPlay() {
        synchronized (this) {
            playing = true;
            paused = false;
        }
        if (isConnected()) {
            sendStart();
        }
    }

    private void sendStart() {
        AVIOCTRLDEFs.SMsgAVIoctrlAVStream stream;
        boolean audio;
        synchronized (this) {
            infoFrame = null;
            stream = new AVIOCTRLDEFs.SMsgAVIoctrlAVStream(device.channel, resolution, startTime);
            audio = listening;
        }
        send(IOTYPE_USER_IPCAM_START, stream.toByteArray());
        if (audio) {
            send(IOTYPE_USER_IPCAM_AUDIOSTART, new byte[0]);
        }
    }

    public void stopPlay() {
        synchronized (this) {
            playing = false;
            paused = false;
        }
        send(IOTYPE_USER_IPCAM_STOP, new byte[0]);
    }

    /** Stops the stream, keeping its position for resumePlay. */
    public void pausePlay() {
        synchronized (this) {
            if (!playing || paused) {
                return;
            }
            paused = true;
            AVFrame last = lastAvFrame;
            if (startTime != 0 && last != null) {
                startTime = last.getTimeStamp() * 1000L;
            }
        }
        send(IOTYPE_USER_IPCAM_STOP, new byte[0]);
    }

    /** Starts a paused stream again where it stopped. */
    public void resumePlay() {
        synchronized (this) {
            if (!paused) {
                return;
            }
            paused = false;
        }
        if (isConnected()) {
            sendStart();
        }
    }

    /** Plays the recording from a time in ms. */
    public void seekTo(long timeMs) {
        boolean seek;
        synchronized (this) {
            startTime = timeMs;
            infoFrame = null;
            seek = playing && !paused;
        }
        if (seek) {
            send(IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
                    new AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord(AVIOCTRL_RECORD_PLAY_SEEKTIME, timeMs).toByteArray());
        }
    }

    /** Stops playing the recording; goLive or a seek starts a stream again. */
    public void stopRecordPlay() {
        boolean recording;
        synchronized (this) {
            recording = playing && startTime != 0;
        }
        if (recording) {
            send(IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
                    new AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord(AVIOCTRL_RECORD_PLAY_STOP, 0).toByteArray());
        }
    }

    public void goLive() {
        boolean start;
        synchronized (this) {
            startTime = 0;
            start = playing && !paused;
        }
        if (start) {
            sendStart();
        }
    }

    // ---- audio

    public void startListening() {
        synchronized (this) {
            listening = true;
        }
        send(IOTYPE_USER_IPCAM_AUDIOSTART, new byte[0]);
    }

    public void stopListening() {
        synchronized (this) {
            listening = false;
        }
        send(IOTYPE_USER_IPCAM_AUDIOSTOP, new byte[0]);
    }

    public void startSpeaking() {
        startSpeaking(0);
    }

    /**
     * Opens the camera's speaker: mode 0 to talk while the camera's sound is muted, 1 for a two-way
     * call. Listeners are told whether talking started; it cannot while not connected.
     */
    public void startSpeaking(int mode) {
        final boolean connected = isConnected();
        if (connected) {
            synchronized (this) {
                speakingMode = mode;
            }
            send(IOTYPE_USER_IPCAM_SPEAKERSTART, new byte[0]);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AntsCameraListener listener : listeners) {
                    listener.receiveSpeakEnableInfo(connected);
                }
            }
        });
    }

    public void stopSpeaking() {
        final int mode;
        synchronized (this) {
            mode = speakingMode;
            speakingMode = -1;
        }
        if (mode < 0) {
            return;
        }
        send(IOTYPE_USER_IPCAM_SPEAKERSTOP, new byte[0]);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AntsCameraListener listener : listeners) {
                    listener.receiveStopSpeakingStatus(mode);
                }
            }
        });
    }

    private volatile int device2UtcOffsetHour;

    /** The hours between the camera's clock and UTC, as the player tells it (UTC cameras). */
    public void setDevice2UtcOffsetHour(int hours) {
        device2UtcOffsetHour = hours;
    }
}
