// Stand-in for the Xiaomi fastvideo decoder SDK (com.xiaomi.fastvideo), which no registry serves:
// the callback told on the decoder's thread how long decoding takes and when it fails.
package com.xiaomi.fastvideo;

public interface HardDecodeExceptionCallback {
    /** Milliseconds the last frame took to decode. */
    void onDecodePerformance(long decodeTime);

    /** The hardware decoder failed; the caller may start again with software decoding. */
    void onHardDecodeException(Exception exception);

    /** A frame could not be decoded for another reason. */
    void onOtherException(Throwable throwable);
}
