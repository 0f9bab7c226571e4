// Stand-in for the Xiaomi fastvideo decoder SDK (com.xiaomi.fastvideo), which no registry serves:
// the callback told on the decoder's thread after each frame is decoded and shown.
package com.xiaomi.fastvideo;

public interface DecodeOneVideoFrameCallback {
    void onDecodeOneVideoFrameFinish(VideoFrame videoFrame);
}
