// Stand-in for the Xiaomi fastvideo decoder SDK (com.xiaomi.fastvideo), which no registry serves:
// VideoFrame, one compressed frame handed to the decoder, and after decoding the frame it came from.
package com.xiaomi.fastvideo;

public class VideoFrame {
    public final byte[] data;
    public final int width;
    public final int height;
    /** Seconds since the epoch. */
    public final long timeStamp;
    public final boolean isIFrame;

    public VideoFrame(byte[] data, int width, int height, long timeStamp, boolean isIFrame) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.timeStamp = timeStamp;
        this.isIFrame = isIFrame;
    }
}
