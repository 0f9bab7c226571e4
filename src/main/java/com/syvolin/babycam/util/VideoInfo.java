package com.syvolin.babycam.util;

import java.io.Serializable;

/**
 * A night video to play: its address, the server's id of it and its creation time (ms, as text).
 */
public class VideoInfo implements Serializable {
    public String filePath;
    public long vId;
    public String createDate;
}
