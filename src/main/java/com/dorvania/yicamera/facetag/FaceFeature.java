package com.dorvania.yicamera.facetag;

/**
 * One feature sample of a tagged face, a row of the facefeature table. featureid is assigned by
 * SQLite on insert when it is left at 0; faceid names the facetag row the sample belongs to.
 */
public class FaceFeature {
    private long featureid;
    private String uid;
    private long faceid;
    private String faceFeatureMd5;
    private String faceFeatureName;
    private String userId;

    public long getFeatureid() {
        return featureid;
    }

    public void setFeatureid(long featureid) {
        this.featureid = featureid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getFaceid() {
        return faceid;
    }

    public void setFaceid(long faceid) {
        this.faceid = faceid;
    }

    public String getFaceFeatureMd5() {
        return faceFeatureMd5;
    }

    public void setFaceFeatureMd5(String faceFeatureMd5) {
        this.faceFeatureMd5 = faceFeatureMd5;
    }

    public String getFaceFeatureName() {
        return faceFeatureName;
    }

    public void setFaceFeatureName(String faceFeatureName) {
        this.faceFeatureName = faceFeatureName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
