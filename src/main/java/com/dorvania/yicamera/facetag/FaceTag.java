package com.dorvania.yicamera.facetag;

import java.io.Serializable;

/**
 * A tagged face, one row of the facetag table keyed by faceid. facealertswitch is 1 when alerts
 * for this face are on.
 */
public class FaceTag implements Serializable {
    private String faceurl;
    private int facealertswitch;
    private String facepwd;
    private String localPath;
    private long faceid;
    private String facename;
    private String uid;
    private String alertid;
    private String facetag;

    public String getFaceurl() {
        return faceurl;
    }

    public void setFaceurl(String faceurl) {
        this.faceurl = faceurl;
    }

    public int getFacealertswitch() {
        return facealertswitch;
    }

    public void setFacealertswitch(int facealertswitch) {
        this.facealertswitch = facealertswitch;
    }

    public String getFacepwd() {
        return facepwd;
    }

    public void setFacepwd(String facepwd) {
        this.facepwd = facepwd;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getFaceid() {
        return faceid;
    }

    public void setFaceid(long faceid) {
        this.faceid = faceid;
    }

    public String getFacename() {
        return facename;
    }

    public void setFacename(String facename) {
        this.facename = facename;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAlertid() {
        return alertid;
    }

    public void setAlertid(String alertid) {
        this.alertid = alertid;
    }

    public String getFacetag() {
        return facetag;
    }

    public void setFacetag(String facetag) {
        this.facetag = facetag;
    }

    /**
     * Where the tag's face image is kept on the phone (facetag/<faceid>.png in the app's files);
     * the path is also kept as localPath.
     */
    public String generateLocalPath() {
        java.io.File dir = new java.io.File(com.syvolin.base.BaseApplication.getInstance().getFilesDir(), "facetag");
        localPath = new java.io.File(dir, faceid + ".png").getAbsolutePath();
        return localPath;
    }
}
