/*
 * A PostBody holding a device uid and an integer mode; @Expose marks both fields for Gson when it
 * is set to skip fields without that annotation.
 */
package com.syvolin.babycam.voice;

import com.google.gson.annotations.Expose;
import com.syvolin.babycam.util.PostBody;

public class BabyVoiceMode extends PostBody {
   @Expose
   public String devUid;
   @Expose
   public int mode;


   public BabyVoiceMode(String devUid, int mode) {
      this.devUid = devUid;
      this.mode = mode;
   }


   @Override
   public String toString() {
      return "BabyVoiceMode{" +
            "devUid='" + devUid + '\'' +
            ", mode=" + mode +
            '}';
   }
}
