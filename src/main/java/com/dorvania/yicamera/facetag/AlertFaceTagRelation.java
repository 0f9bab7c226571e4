package com.dorvania.yicamera.facetag;

/**
 * Links an alert to a face seen in it, a row of the alert_facetag table. id is assigned by SQLite
 * on insert when it is left at 0.
 */
public class AlertFaceTagRelation {
    private long id;
    private long faceid;
    private String alertid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFaceid() {
        return faceid;
    }

    public void setFaceid(long faceid) {
        this.faceid = faceid;
    }

    public String getAlertid() {
        return alertid;
    }

    public void setAlertid(String alertid) {
        this.alertid = alertid;
    }
}
