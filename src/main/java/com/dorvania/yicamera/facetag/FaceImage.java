package com.dorvania.yicamera.facetag;

import java.io.Serializable;

/**
 * One face found in an alert's image: the crop kept on the phone (imagePath), the alert it comes
 * from and when, the md5 of its face feature and, once it is tagged, the face tag's id (-1 until
 * then). Passed to the face-tag screen as an extra; lists of them sort newest first.
 */
public class FaceImage implements Serializable, Comparable<FaceImage> {
    public long faceid = -1;
    public String featureMd5;
    public String imagePath;
    public String alertId;
    public long time;
    /** Its place among the faces of its alert. */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int compareTo(FaceImage other) {
        return Long.compare(other.time, time);
    }
}
