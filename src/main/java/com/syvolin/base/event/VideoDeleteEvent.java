package com.syvolin.base.event;

import com.dorvania.yicamera.bean.VideoInfo;

/**
 * Posted on the RxBus when a video of the local album was deleted from its player; the album's
 * video list drops the video with the same id.
 */
public class VideoDeleteEvent {
    public VideoInfo info;

    public VideoDeleteEvent(VideoInfo info) {
        this.info = info;
    }
}
