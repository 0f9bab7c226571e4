package com.syvolin.cloud.newCloud.image;

import android.content.Context;

import com.syvolin.cloud.newCloud.bean.CloudImageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local store of the cloud images (event thumbnails) of the cameras, kept in memory for the
 * app's run. Images are keyed by camera uid and create time (ms); queries answer newest first.
 * init(uid, maxDays) opens a camera's cloud screen and drops that camera's images older than the
 * days its service keeps.
 */
public class CloudDeviceSync {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static CloudDeviceSync instance;

    private final Map<String, CloudImageInfo> images = new LinkedHashMap<>();
    private boolean dataReady;

    public static synchronized CloudDeviceSync getInstance() {
        if (instance == null) {
            instance = new CloudDeviceSync();
        }
        return instance;
    }

    /**
     * Makes the store ready for the app; its images stay until deleted.
     */
    public synchronized void init(Context context) {
        dataReady = true;
    }

    /**
     * Drops the images of uid taken before the first of the last maxDays days.
     */
    public synchronized void init(String uid, int maxDays) {
        if (uid == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - maxDays * DAY;
        Iterator<CloudImageInfo> iterator = images.values().iterator();
        while (iterator.hasNext()) {
            CloudImageInfo info = iterator.next();
            if (uid.equals(info.uid) && info.createTime < oldest) {
                iterator.remove();
            }
        }
    }

    public synchronized boolean isDataReady() {
        return dataReady;
    }

    /**
     * Adds images, replacing any of the same camera and create time.
     */
    public synchronized void cacheImages(List<CloudImageInfo> list) {
        for (CloudImageInfo info : list) {
            images.put(key(info), info);
        }
    }

    /**
     * Replaces the stored images that list holds newer copies of; others are added.
     */
    public synchronized void updateImages(List<CloudImageInfo> list) {
        cacheImages(list);
    }

    public synchronized boolean hasImages(String uid, long start, long end) {
        return !queryImages(uid, start, end, 1, true).isEmpty();
    }

    /**
     * The images of uid with start <= createTime <= end (ms), newest first; at most limit of them
     * (-1: all). firstRespond asks for the newest ones of the range; otherwise the oldest limit
     * are given, still newest first.
     */
    public synchronized List<CloudImageInfo> queryImages(String uid, long start, long end, int limit,
                                                         boolean firstRespond) {
        List<CloudImageInfo> found = new ArrayList<>();
        for (CloudImageInfo info : images.values()) {
            if (uid != null && uid.equals(info.uid) && info.createTime >= start && info.createTime <= end) {
                found.add(info);
            }
        }
        Collections.sort(found, new Comparator<CloudImageInfo>() {
            @Override
            public int compare(CloudImageInfo a, CloudImageInfo b) {
                return Long.compare(b.createTime, a.createTime);
            }
        });
        if (limit >= 0 && found.size() > limit) {
            found = firstRespond ? found.subList(0, limit) : found.subList(found.size() - limit, found.size());
        }
        return new ArrayList<>(found);
    }

    /**
     * Removes the images of uid with start <= createTime <= end (ms); true when any was removed.
     */
    public synchronized boolean deleteImages(String uid, long start, long end) {
        boolean removed = false;
        Iterator<CloudImageInfo> iterator = images.values().iterator();
        while (iterator.hasNext()) {
            CloudImageInfo info = iterator.next();
            if (uid != null && uid.equals(info.uid) && info.createTime >= start && info.createTime <= end) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static String key(CloudImageInfo info) {
        return info.uid + "_" + info.createTime;
    }
}
