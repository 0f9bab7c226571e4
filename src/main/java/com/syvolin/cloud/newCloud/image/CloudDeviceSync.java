package com.syvolin.cloud.newCloud.image;

import android.content.Context;

import com.syvolin.cloud.newCloud.bean.CloudImageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * TEMP (part "image"): the local store of cloud images, as far as CloudImageManager uses it; part
 * "video" owns the class. Images are kept in memory by id.
 */
public class CloudDeviceSync {
    private static final CloudDeviceSync INSTANCE = new CloudDeviceSync();
    private final Map<String, CloudImageInfo> images = new LinkedHashMap<>();

    public static CloudDeviceSync getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public boolean isDataReady() {
        return true;
    }

    public synchronized void cacheImages(List<CloudImageInfo> list) {
        for (CloudImageInfo info : list) {
            images.put(info.id, info);
        }
    }

    public synchronized void updateImages(List<CloudImageInfo> list) {
        cacheImages(list);
    }

    public synchronized boolean hasImages(String uid, long start, long end) {
        return !queryImages(uid, start, end, 1, false).isEmpty();
    }

    /**
     * The camera's images taken in [start, end) (ms), newest first, at most limit (-1: all).
     */
    public synchronized List<CloudImageInfo> queryImages(String uid, long start, long end, int limit,
                                                         boolean first) {
        List<CloudImageInfo> result = new ArrayList<>();
        for (CloudImageInfo info : images.values()) {
            if (info.uid.equals(uid) && info.createTime >= start && info.createTime < end) {
                result.add(info);
            }
        }
        Collections.sort(result);
        return limit >= 0 && result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }
}
