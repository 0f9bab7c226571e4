package com.syvolin.babycam.voice;

/**
 * One row of the baby_voice table: a recorded voice of the user, kept by id. name, url, userid
 * and path are NOT NULL columns, so they start out empty rather than null.
 */
public class BabyVoice {
   private long id;
   private String name = "";
   private int length;
   private String url = "";
   private String userid = "";
   private String path = "";
   private long createTime;

   public long getId() {
      return id;
   }

   public void setId(long id) {
      this.id = id;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public int getLength() {
      return length;
   }

   public void setLength(int length) {
      this.length = length;
   }

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getUserid() {
      return userid;
   }

   public void setUserid(String userid) {
      this.userid = userid;
   }

   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public long getCreateTime() {
      return createTime;
   }

   public void setCreateTime(long createTime) {
      this.createTime = createTime;
   }
}
