package com.syvolin.babycam.voice;

import com.google.gson.annotations.Expose;
import com.syvolin.babycam.util.PostBody;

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

   /**
    * Takes the fields the server keeps (name, length, url, createTime) from a copy it sent; id,
    * userid and the local path stay.
    */
   public void updateFromRemoteItem(BabyVoice remote) {
      this.name = remote.name;
      this.length = remote.length;
      this.url = remote.url;
      this.createTime = remote.createTime;
   }

   /**
    * The body that saves this voice on the server, signed for the user (key: token and token
    * secret joined by '&', as BabyVoiceManager signs its bodies).
    */
   public BabyVoiceBean toBean(String userId, String token, String tokenSecret) {
      BabyVoiceBean bean = new BabyVoiceBean();
      bean.id = String.valueOf(id);
      bean.name = name;
      bean.length = String.valueOf(length);
      bean.url = url;
      bean.createTime = String.valueOf(createTime);
      bean.calcHmac(userId, token + "&" + tokenSecret);
      return bean;
   }

   public static class BabyVoiceBean extends PostBody {
      @Expose
      public String id;
      @Expose
      public String name;
      @Expose
      public String length;
      @Expose
      public String url;
      @Expose
      public String createTime;
   }

   /**
    * The body that renames a voice, signed as toBean's.
    */
   public static class NameBody extends PostBody {
      @Expose
      public String id;
      @Expose
      public String name;

      public NameBody(String id, String name, String userId, String token, String tokenSecret) {
         this.id = id;
         this.name = name;
         calcHmac(userId, token + "&" + tokenSecret);
      }
   }
}
