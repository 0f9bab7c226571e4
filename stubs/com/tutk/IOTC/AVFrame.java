// Stand-in for the TUTK IOTC P2P SDK (com.tutk.IOTC), which no registry serves: AVFrame, one audio or
// video frame received from a camera with the frame header (FRAMEINFO) sent along with it. The header
// is FRAMEINFO_SIZE bytes, little-endian: codec id (2), flags (1, bit 0 set for a key frame), pan
// moving (1), live flag (4), time stamp in seconds (4), width (2), height (2), incoming and outgoing
// loss counts (1 each), reserved (6).
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AVFrame {
    /** Uncompressed video: width x height pixels, 4 bytes each (ARGB, most significant first). */
    public static final short MEDIA_CODEC_VIDEO_RAW = 0x7F;
    /** 16-bit little-endian PCM, mono. */
    public static final short MEDIA_CODEC_AUDIO_PCM = 0x8C;

    public static final int FRAMEINFO_SIZE = 24;

    /** liveFlag bits: live rather than recorded, lens covered, camera switched off. */
    public static final int LIVE_FLAG_LIVE = 1;
    public static final int LIVE_FLAG_COVERED = 2;
    public static final int LIVE_FLAG_PRIVACY = 4;

    /** Whether the camera's pan-tilt head was moving when the frame was taken. */
    public static class PanState {
        public final boolean isPanMoving;

        PanState(boolean isPanMoving) {
            this.isPanMoving = isPanMoving;
        }
    }

    private final long frmNo;
    private final short codecId;
    private final boolean iFrame;
    public final int liveFlag;
    private final int timeStamp;
    private final int videoWidth;
    private final int videoHeight;
    private final byte inloss;
    private final byte outloss;
    public final PanState panState;
    public final byte[] frmData;

    public AVFrame(long frmNo, short codecId, boolean iFrame, int liveFlag, int timeStamp,
                   int videoWidth, int videoHeight, boolean panMoving, byte[] frmData) {
        this.frmNo = frmNo;
        this.codecId = codecId;
        this.iFrame = iFrame;
        this.liveFlag = liveFlag;
        this.timeStamp = timeStamp;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.inloss = 0;
        this.outloss = 0;
        this.panState = new PanState(panMoving);
        this.frmData = frmData;
    }

    /**
     * A frame as received: its number, the FRAMEINFO header and the data.
     */
    public AVFrame(long frmNo, byte[] frameInfo, byte[] frmData) {
        ByteBuffer info = ByteBuffer.wrap(frameInfo).order(ByteOrder.LITTLE_ENDIAN);
        this.frmNo = frmNo;
        this.codecId = info.getShort();
        this.iFrame = (info.get() & 1) != 0;
        this.panState = new PanState(info.get() != 0);
        this.liveFlag = info.getInt();
        this.timeStamp = info.getInt();
        this.videoWidth = info.getShort() & 0xFFFF;
        this.videoHeight = info.getShort() & 0xFFFF;
        this.inloss = info.get();
        this.outloss = info.get();
        this.frmData = frmData;
    }

    /** The FRAMEINFO header of this frame. */
    public byte[] getFrameInfo() {
        return ByteBuffer.allocate(FRAMEINFO_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(codecId).put((byte) (iFrame ? 1 : 0)).put((byte) (panState.isPanMoving ? 1 : 0))
                .putInt(liveFlag).putInt(timeStamp).putShort((short) videoWidth).putShort((short) videoHeight)
                .put(inloss).put(outloss).array();
    }

    public long getFrmNo() {
        return frmNo;
    }

    public short getCodecId() {
        return codecId;
    }

    public boolean isIFrame() {
        return iFrame;
    }

    /** Video codecs are numbered below 0x80, audio codecs from 0x80 on. */
    public boolean isVideo() {
        return codecId < 0x80;
    }

    /** Seconds since the epoch. */
    public int getTimeStamp() {
        return timeStamp;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public byte getInloss() {
        return inloss;
    }

    public byte getOutloss() {
        return outloss;
    }

    public boolean isLive() {
        return (liveFlag & LIVE_FLAG_LIVE) != 0;
    }

    public boolean isCovered() {
        return (liveFlag & LIVE_FLAG_COVERED) != 0;
    }

    public boolean isInPrivacyMode() {
        return (liveFlag & LIVE_FLAG_PRIVACY) != 0;
    }

    public int getFrmSize() {
        return frmData.length;
    }
}
