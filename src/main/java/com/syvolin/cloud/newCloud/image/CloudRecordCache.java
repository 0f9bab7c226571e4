package com.syvolin.cloud.newCloud.image;

import android.content.Context;

import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;

/**
 * The store of the cloud video downloads as the player reaches it: the rows CloudRecordManager
 * keeps, which the download screen lists.
 */
public class CloudRecordCache {
    private static final CloudRecordCache INSTANCE = new CloudRecordCache();

    public static CloudRecordCache getInstance() {
        return INSTANCE;
    }

    /** CloudRecordManager opens its database on the application's context itself. */
    public void init(Context context) {
    }

    public void save(CloudRecordInfo info) {
        CloudRecordManager.getInstance().updateRecord(info);
    }
}
