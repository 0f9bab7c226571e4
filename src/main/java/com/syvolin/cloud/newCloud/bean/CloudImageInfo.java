package com.syvolin.cloud.newCloud.bean;

/**
 * TEMP shared (owned by part "image"): the fields the cloud video screen and the image store
 * read. Dropped at merge for the owner's class.
 */
public class CloudImageInfo {
    public String uid;
    public long createTime;
}
