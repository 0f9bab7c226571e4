package com.syvolin.babycam.diary;

import android.content.Context;

import com.syvolin.base.http.HttpSignUtil;

import java.io.File;
import java.io.Serializable;
import java.util.TreeMap;

/**
 * One entry of a baby's diary: a picture the camera took, with the parent's text, as
 * bs/v8/diary/list gives it (id, babyId, uid, description, imageUrl, nonce, createTime in ms).
 * The list also holds placeholder rows (type other than BABY_DIARY_CONTENT) for a day without
 * entries or without the service. headId is the start of the entry's day (its section).
 */
public class BabyDiary implements Serializable {
    public static final int BABY_DIARY_CONTENT = 0;
    public static final int BABY_DIARY_EMPTY = 1;
    public static final int BABY_DIARY_NO_SERVICE = 2;
    public static final int BABY_DIARY_EXPIRED = 3;

    private long id;
    private long babyId;
    private String uid;
    private String description;
    private String imageUrl;
    private String nonce;
    private long createTime;
    private int type = BABY_DIARY_CONTENT;
    private long headId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBabyId() {
        return babyId;
    }

    public void setBabyId(long babyId) {
        this.babyId = babyId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getHeadId() {
        return headId;
    }

    public void setHeadId(long headId) {
        this.headId = headId;
    }

    /**
     * Where the entry's picture is kept once loaded: baby_diary/ID.jpg in the app's cache.
     */
    public String getThumbnailLocalPath(Context context) {
        return new File(new File(context.getCacheDir(), "baby_diary"), id + ".jpg").getAbsolutePath();
    }

    /**
     * The body of bs/v8/diary/edit: the entry's id and text, signed like the module's other
     * bodies: userid, seq and timestamp with them, HMAC under the token and secret joined by '&'.
     */
    public BabyDiaryBean toBean(String userId, String token, String tokenSecret) {
        BabyDiaryBean bean = new BabyDiaryBean();
        bean.id = String.valueOf(id);
        bean.description = description == null ? "" : description;
        bean.userid = userId;
        bean.timestamp = String.valueOf(System.currentTimeMillis());
        TreeMap<String, String> params = new TreeMap<>();
        params.put("id", bean.id);
        params.put("description", bean.description);
        params.put("userid", bean.userid);
        params.put("seq", bean.seq);
        params.put("timestamp", bean.timestamp);
        bean.hmac = HttpSignUtil.hmac(params, token + "&" + tokenSecret);
        return bean;
    }

    /**
     * The request body of an edited entry.
     */
    public static class BabyDiaryBean {
        public String id;
        public String description;
        public String userid;
        public String seq = "1";
        public String timestamp;
        public String hmac;
    }

    /**
     * One day of the diary calendar: the day (start, ms) and how many entries it has.
     */
    public static class BabyDiaryCalendar implements Serializable {
        private long date;
        private int count;

        public long getDate() {
            return date;
        }

        public int getCount() {
            return count;
        }
    }
}
